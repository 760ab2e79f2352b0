package com.base.infoc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of kfmt.dat: its name, its id and its fields with their types.
 */
public class EventInfo {
    public String eventName;
    public int id;
    public final List<String> fields = new ArrayList<>();
    public final List<String> types = new ArrayList<>();
}

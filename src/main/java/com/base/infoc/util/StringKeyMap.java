package com.base.infoc.util;

import java.util.HashMap;

/**
 * The event tables of kfmt.dat by name.
 */
public class StringKeyMap<K, V> extends HashMap<K, V> {
}

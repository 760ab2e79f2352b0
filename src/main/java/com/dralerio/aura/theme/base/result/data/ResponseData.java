package com.dralerio.aura.theme.base.result.data;

import com.dralerio.aura.theme.base.result.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of themes and whether more pages follow.
 */
public class ResponseData {
    protected final List<ThemeInfo> themes = new ArrayList<>();
    protected boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }

    /** The page's themes; the list may be changed. */
    public List<ThemeInfo> getThemes() {
        return themes;
    }
}

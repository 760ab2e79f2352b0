/*
 * Static helpers that send result-screen events to Logger, each with a fixed event name and action
 * and a label from the caller.
 */
package com.dralerio.aura.theme.base.result;

import com.dralerio.aura.theme.base.util.Logger;

public class ResultTracker {

    public static void reportClick(String pos) {
        Logger.log(false, "beautify_theme_result", "click", pos);
    }

    public static void reportShowResult(String lable) {
        Logger.log(false, "beautify_theme_showresult", "showresult", lable);
    }

    public static void reportShowLine(String lable) {
        Logger.log(false, "beautify_theme_result_line", "showline", lable);
    }

}

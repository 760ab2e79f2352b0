/*
 * Looks up a resource id by name in the context's own package, with the third argument used as the
 * resource type. It returns 0 both for a null context and when nothing matches.
 */
package com.dralerio.base.support;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {

    public static int getResourceId(Context context, String name,String defType)
    {
        if(context == null)
        {
            return 0;
        }
        Resources rs = context.getResources();
        return rs.getIdentifier(name, defType, context.getPackageName());
    }
}

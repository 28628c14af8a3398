/* Stand-in for the Google Cast SDK, which no registry here serves: a plain Presentation. */
package com.google.android.gms.cast;

import android.app.Presentation;
import android.content.Context;
import android.view.Display;

public class CastPresentation extends Presentation {

    public CastPresentation(Context context, Display display) {
        super(context, display);
    }
}

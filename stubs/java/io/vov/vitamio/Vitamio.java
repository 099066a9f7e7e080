// Stand-in for the Vitamio library (not served by any registry), for this project: playback is
// handed on to android.media.MediaPlayer, so there is nothing to set up.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static void initialize(Context context) {
    }
}

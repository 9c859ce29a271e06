/*
 * A Resources built over a null AssetManager, creatable only by subclasses or this package.
 */
package app.widget;

import android.content.res.Resources;

public class EmptyResources extends Resources  {

    protected EmptyResources() {
        super(null);
    }

}

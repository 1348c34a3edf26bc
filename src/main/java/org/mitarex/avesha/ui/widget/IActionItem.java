package org.mitarex.avesha.ui.widget;

import java.io.Serializable;

/**************************************************************
 * <p/>
 * Action item, presented as menu options.
 * Android menu creation system expects resource ids for items
 * <p/>
 **************************************************************/
public interface IActionItem extends Serializable {

    /*****************************************************
     *
     * A unique option id
     *
     *****************************************************/
    public long getId();

    /*****************************************************
     *
     * A string for the menu item textView
     *
     *****************************************************/
    public int getTitleResId();


    /*****************************************************
     *
     * A drawable for the menu item icon
     *
     *****************************************************/
    public int getIconResId();
}

/*
 * Serializable adapter element that creates its own row view in newView and then fills that view
 * in bindView. getId supplies the identifier for the element.
 */
package org.mitarex.avesha.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

/**************************************************
 *
 * Adapter element
 *
 **************************************************/
public interface ISimpleAdapterView extends Serializable {

    public long getId();

    public View newView(int position, LayoutInflater inflater, ViewGroup parent);

    public void bindView(View view, Context context);

}

/*
 * Element that supplies its own display text through getDescription and must be Serializable.
 */
package org.mitarex.avesha.ui.widget;

import java.io.Serializable;

/*****************************************************
 *
 * Adapter element
 *
 *****************************************************/
public interface IDescription extends Serializable {
    public String getDescription();
}

/*
 * A Spinner that can show a prompt text instead of preselecting the first item.
 * setAdapterPromptSelect wraps the caller's adapter in a dynamic proxy and stores the prompt. It
 * then forces the selection to INVALID_POSITION through hidden AdapterView methods, so a negative
 * position reaches the wrapped getView. The proxy's handler answers that call with a cached
 * TextView holding the prompt, and forwards every other call to the real adapter. Once prompt mode
 * is on, setSelection with a negative position clears the selection again instead of passing it to
 * the superclass.
 */
package org.mitarex.avesha.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Spinner that can show a prompt instead of preselecting the first item.
 */
public class NoDefaultSpinner extends AppCompatSpinner {
    /**
     * Read only when the prompt view is first inflated, so later changes do not reach an existing
     * prompt view.
     */
    private String m_Prompt;
    /**
     * Set only by setAdapterPromptSelect; until then a negative setSelection goes straight to the
     * superclass.
     */
    private boolean m_PromptEnabled;

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clears the selection, then requests layout and redraw so the selected view is rebuilt for
     * the invalid position.
     */
    private void refreshSelection() {
        clearSelection();
        requestLayout();
        invalidate();
    }

    /**
     * wrap the given original spinner adapter with our new adapter which is
     * resposible for showing prompt.
     */
    protected SpinnerAdapter wrapAdapter(SpinnerAdapter origAdapter) {
        // The proxy implements only SpinnerAdapter, so it cannot be cast back to the original
        // adapter class or to any other interface.
        return (SpinnerAdapter) Proxy.newProxyInstance(origAdapter.getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class}, new SpinnerAdapterProxy(origAdapter));
    }

    /**
     * Sets both the pending and the current selected position to INVALID_POSITION (-1); any
     * reflection failure is rethrown unchecked.
     */
    protected void clearSelection() {
        // Hidden AdapterView methods, reached through reflection
        try {
            // The lookup is on AdapterView because the method is declared there, and it is not
            // public, hence setAccessible.
            Method selectionCleaner =
                    android.widget.AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            selectionCleaner.setAccessible(true);
            selectionCleaner.invoke(this, AdapterView.INVALID_POSITION);
            selectionCleaner =
                    android.widget.AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            selectionCleaner.setAccessible(true);
            selectionCleaner.invoke(this, AdapterView.INVALID_POSITION);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void setAdapterPromptSelect(SpinnerAdapter origAdapter, String prompt) {
        SpinnerAdapter newAdapter = wrapAdapter(origAdapter);
        m_Prompt = prompt;
        // super.setAdapter may select position 0 of a non-empty adapter, so clearSelection has to
        // run after it.
        super.setAdapter(newAdapter);
        clearSelection();
        m_PromptEnabled = true;
    }

    @Override
    public void setSelection(int positon) {
        // With prompt mode on, for example setSelection(-1) clears the selection; setSelection(2)
        // is passed through unchanged.
        if ((positon < 0) && m_PromptEnabled) {
            refreshSelection();
        }
        else {
            super.setSelection(positon);
        }
    }

    @Override
    public void setSelection(int positon, boolean b) {
        // Same routing as the single-argument overload, with the animate flag passed on only to
        // the superclass.
        if ((positon < 0) && m_PromptEnabled) {
            refreshSelection();
        }
        else {
            super.setSelection(positon, b);
        }
    }

    /**
     * Invocation handler that shows the prompt view for negative positions.
     */
    public class SpinnerAdapterProxy implements InvocationHandler {

        protected SpinnerAdapter adapter;
        /**
         * Resolved once so that invoke can recognise getView calls by equality.
         */
        protected Method getViewMethod;
        /**
         * A single lazily created view that is reused for every negative position.
         */
        protected TextView promptView;

        protected SpinnerAdapterProxy(SpinnerAdapter adapter) {
            this.adapter = adapter;
            try {
                getViewMethod = SpinnerAdapter.class
                        .getMethod("getView", int.class, View.class, ViewGroup.class);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View createPromptView() {
            if (promptView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        NoDefaultSpinner.this.getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                // The spinner is passed as parent only for layout parameters; false keeps the
                // inflater from attaching the view.
                promptView = (TextView) inflater.inflate(
                        android.R.layout.simple_spinner_item, NoDefaultSpinner.this,
                        false);
                promptView.setText(m_Prompt);
            }

            return promptView;
        }

        protected View getPromptOrView(int position, View convertView, ViewGroup parent)
                throws IllegalAccessException {
            if (position < 0) {
                return createPromptView();
            }

            return adapter.getView(position, convertView, parent);
        }

        /**
         * Only getView is intercepted, so getDropDownView and getCount reach the wrapped adapter
         * unchanged.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            try {
                // For example, getView(-1, v, p) returns the prompt view, while getView(3, v, p)
                // is forwarded to the adapter.
                if (method.equals(getViewMethod) && (Integer) args[0] < 0) {
                    result = getPromptOrView((Integer) args[0], (View) args[1], (ViewGroup) args[2]);
                }
                else {
                    result = method.invoke(adapter, args);
                }
            }
            catch (InvocationTargetException e) {
                // Unwrapping lets exceptions thrown by the adapter itself propagate unchanged;
                // other reflection failures are wrapped.
                throw e.getTargetException();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
            return result;
        }
    }
}

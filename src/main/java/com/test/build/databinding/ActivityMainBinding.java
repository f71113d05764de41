/*
 * Wraps an activity_main view tree for the data-binding library: the constructor looks up both
 * views once and tags the root, and bind is the factory the mapper calls. The layout has no
 * variables, so every binding hook answers false or does nothing.
 */
package com.test.build.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.test.build.R;

/**
 * Binding for activity_main, as the data-binding build step would generate it. The layout has no
 * variables or expressions, so there is nothing to bind.
 */
public class ActivityMainBinding extends ViewDataBinding {

    public final ImageView img;
    public final ObservableScrollView scrollView;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 tells the base class there are no observed local fields, which is why
        // onFieldChange can simply answer false.
        super(bindingComponent, root, 0);
        // findViewById gives null for an id that is absent under root, so these final fields are
        // null if another layout is passed in.
        img = root.findViewById(R.id.img);
        scrollView = root.findViewById(R.id.scrollView);
        setRootTag(root);
    }

    public static ActivityMainBinding bind(View view, DataBindingComponent bindingComponent) {
        return new ActivityMainBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

// Stand-in for the Android-PickerView library's item interface, which no registry here serves;
// only the member the app implements (model.http.Spec).
package com.contrarywind.interfaces;

/** An item a picker wheel can show. */
public interface IPickerViewData {
    /** The text shown for the item. */
    String getPickerViewText();
}

// Stand-in for the Fast framework's list row holder (served by no registry): the row view
// (convertView) with the finder's lookups by id or android:tag.
package Fast.Adapter;

import Fast.Helper.ViewFinder;

import android.view.View;

public class ViewHolder extends ViewFinder {
    public final View convertView;

    public ViewHolder(View convertView) {
        super(convertView);
        this.convertView = convertView;
    }
}

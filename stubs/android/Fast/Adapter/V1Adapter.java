// Stand-in for the Fast framework's list adapter (served by no registry): a BaseAdapter over a list
// of models; each row is inflated fresh and handed to Item_View, a tapped row to Item_Click.
package Fast.Adapter;

import Fast.Helper.ImageHelper;
import Fast.Helper.ViewBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class V1Adapter<T> extends BaseAdapter {
    public interface V1AdapterListener<T> {
        void Item_View(ViewHolder view, T src, int position);
        void Item_Click(ViewHolder view, T src, int position);
    }

    public ImageHelper imageHelper = new ImageHelper();
    public ViewBinding viewBinding = new ViewBinding();
    private final Context context;
    private final int layout;
    private final List<T> list = new ArrayList<T>();
    private V1AdapterListener<T> listener;

    public V1Adapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    public void bindTo(AbsListView view) {
        view.setAdapter(this);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (listener != null) listener.Item_Click(new ViewHolder(row), list.get(position), position);
            }
        });
    }

    public void bindListener(V1AdapterListener<T> listener) { this.listener = listener; }

    public void add(List<T> items) { list.addAll(items); notifyDataSetChanged(); }
    public void add(T item) { list.add(item); notifyDataSetChanged(); }
    public void clear() { list.clear(); notifyDataSetChanged(); }
    public T get(int position) { return list.get(position); }
    public List<T> getList() { return list; }

    @Override public int getCount() { return list.size(); }
    @Override public Object getItem(int position) { return list.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(layout, parent, false);
        if (listener != null) listener.Item_View(new ViewHolder(row), list.get(position), position);
        return row;
    }
}

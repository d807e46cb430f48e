// Stand-in for the Fast framework's model binding (served by no registry), the type of the
// viewBinding fields: a model's public fields shown in / read back from the views whose
// android:tag is the field's name.
package Fast.Helper;

import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ViewBinding {

    /** Shows each public field of model in the text view under root tagged with the field's name. */
    public void set(View root, Object model) {
        for (Field f : model.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            View v = root.findViewWithTag(f.getName());
            if (!(v instanceof TextView)) continue;
            try {
                Object value = f.get(model);
                ((TextView) v).setText(value == null ? "" : String.valueOf(value));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A new T whose public fields are read back from the text views under root tagged with their names. */
    public <T> T get(Class<T> cls, View root) {
        try {
            T model = cls.getDeclaredConstructor().newInstance();
            for (Field f : cls.getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                View v = root.findViewWithTag(f.getName());
                if (!(v instanceof TextView)) continue;
                String s = ((TextView) v).getText().toString();
                Class<?> t = f.getType();
                try {
                    if (t == String.class) f.set(model, s);
                    else if (t == int.class) f.setInt(model, Integer.parseInt(s.trim()));
                    else if (t == long.class) f.setLong(model, Long.parseLong(s.trim()));
                    else if (t == float.class) f.setFloat(model, Float.parseFloat(s.trim()));
                    else if (t == double.class) f.setDouble(model, Double.parseDouble(s.trim()));
                } catch (NumberFormatException e) {
                    // empty or not a number: the field keeps its default
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

/* Stand-in for LitePal (not served by any registry): a small ORM over Android's SQLite. It reads
 * assets/litepal.xml (dbname, version, mapping classes), keeps one table per model class, named
 * after the class, with one column per field, and runs the queries the app calls. */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the database lazily on first use, with the settings in assets/litepal.xml, and creates
 * every mapped table at that point. Any other model gets its table the first time it is queried or
 * written. The reflection helpers turn model fields into column values and cursor rows back into
 * models.
 */
public class LitePal {

    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context c) {
        // A new application (a new process, or a new test) opens its own database.
        context = c.getApplicationContext();
        database = null;
        tables.clear();
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /** The opened database, with the table of modelClass in place. */
    public static synchronized SQLiteDatabase db(Class<?> modelClass) {
        if (database == null) {
            String name = "litepal";
            int version = 1;
            List<String> mappings = new ArrayList<>();
            // Only dbname, version and mapping are read, and the storage and cases settings that
            // LitePal also accepts are ignored.
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        mappings.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("LitePal: cannot read assets/litepal.xml", e);
            }
            // A version change drops nothing: removed fields and models keep their columns and
            // tables, whereas LitePal drops them on upgrade.
            database = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Tables gain the columns of new fields when they are first used.
                }
            }.getWritableDatabase();
            for (String mapping : mappings) {
                try {
                    createTable(Class.forName(mapping));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("LitePal: no class " + mapping, e);
                }
            }
        }
        createTable(modelClass);
        return database;
    }

    /** Creates the table of the class, or adds the columns it lacks. */
    private static void createTable(Class<?> modelClass) {
        if (!tables.add(modelClass)) {
            return;
        }
        String table = modelClass.getSimpleName();
        database.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
        Set<String> columns = new HashSet<>();
        try (Cursor c = database.rawQuery("pragma table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndex("name")).toLowerCase());
            }
        }
        for (Field f : fields(modelClass)) {
            if (!columns.contains(f.getName().toLowerCase())) {
                Class<?> t = f.getType();
                String type = t == String.class ? "text" : t == float.class || t == double.class
                        || t == Float.class || t == Double.class ? "real" : "integer";
                database.execSQL("alter table " + table + " add column " + f.getName() + " " + type);
            }
        }
    }

    /** The stored fields: non-static, non-transient fields of supported types up to LitePalSupport. */
    public static List<Field> fields(Class<?> modelClass) {
        // Fields of other types, such as Date or byte[], are not stored here, though LitePal
        // stores them. A field named id is skipped, so it is never written or filled from the row,
        // whereas LitePal fills it with the row's id.
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                boolean supported = t == String.class || t == int.class || t == Integer.class || t == long.class
                        || t == Long.class || t == boolean.class || t == Boolean.class || t == float.class
                        || t == Float.class || t == double.class || t == Double.class;
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && supported
                        && !f.getName().equalsIgnoreCase("id")) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The field values as column values; withDefaults false leaves out fields holding their default. */
    public static ContentValues values(Object model, Set<String> toDefault, boolean withDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                boolean isDefault = v == null || v instanceof Number && ((Number) v).doubleValue() == 0;
                if (withDefaults || !isDefault || toDefault.contains(f.getName())) {
                    if (v == null) {
                        values.putNull(f.getName());
                    } else if (v instanceof String) {
                        values.put(f.getName(), (String) v);
                    } else if (v instanceof Float || v instanceof Double) {
                        values.put(f.getName(), ((Number) v).doubleValue());
                    } else {
                        values.put(f.getName(), ((Number) v).longValue());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Builds a model from the current cursor row. */
    static <T> T read(Class<T> modelClass, Cursor c) {
        try {
            java.lang.reflect.Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : fields(modelClass)) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0 || c.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(model, c.getString(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, c.getLong(i) != 0);
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, c.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, c.getLong(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(model, c.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(model, c.getDouble(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

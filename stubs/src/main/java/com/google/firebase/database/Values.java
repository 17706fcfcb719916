/* Part of the stand-in for Firebase Realtime Database (com.google.firebase.database), written for this project:
   turns written Java values into the stored JSON form, stored nodes back into the values Firebase returns
   (HashMap, ArrayList, Long, Double, Boolean, String), and those into the classes asked for and beans; plus orderings. */
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Values {
    private Values() {
    }

    /** Stored form: null, Long, Double, Boolean, String or a non-empty HashMap of these. */
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) return (long) d;
                return d;
            }
            return ((Number) v).longValue();
        }
        // Firebase refuses to serialize a Character and asks for a String; this stub stores it as
        // a one-character String.
        if (v instanceof Character || v instanceof Enum) return v instanceof Enum ? ((Enum<?>) v).name() : v.toString();
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                Object c = normalize(e.getValue(), now);
                // Firebase rejects a map whose keys are not Strings; here String.valueOf turns any
                // key into one.
                if (c != null) out.put(String.valueOf(e.getKey()), c);
            }
            return out.isEmpty() ? null : out;
        }
        // Firebase refuses to serialize a Java array and asks for a List; this stub stores an
        // array like a List, as a map keyed by index.
        if (v instanceof Collection || v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (v instanceof Collection) list.addAll((Collection<?>) v);
            else for (int i = 0; i < Array.getLength(v); i++) list.add(Array.get(v, i));
            HashMap<String, Object> out = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                Object c = normalize(list.get(i), now);
                if (c != null) out.put(String.valueOf(i), c);
            }
            return out.isEmpty() ? null : out;
        }
        return normalize(beanToMap(v), now);
    }

    /** What getValue() returns for a stored node: a fresh HashMap, or an ArrayList when the keys are 0..n. */
    static Object external(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        boolean list = true;
        for (int i = 0; i < m.size() && list; i++) list = m.containsKey(String.valueOf(i));
        if (list) {
            ArrayList<Object> out = new ArrayList<>();
            for (int i = 0; i < m.size(); i++) out.add(external(m.get(String.valueOf(i))));
            return out;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), external(e.getValue()));
        return out;
    }

    /** Converts a value as returned by getValue() to the classes the project asks for: Object, String, Boolean,
        Long/long, Integer/int, and beans. */
    static Object convert(Object v, Class<?> c) {
        if (v == null || c == Object.class) return v;
        if (c == String.class || c == Boolean.class || c == boolean.class) {
            if (c == String.class ? v instanceof String : v instanceof Boolean) return v;
            throw fail(v, c);
        }
        if (c == Long.class || c == long.class || c == Integer.class || c == int.class) {
            if (!(v instanceof Number)) throw fail(v, c);
            Number n = (Number) v;
            if (c == Long.class || c == long.class) return n.longValue();
            if (n.longValue() != n.intValue()) throw fail(v, c);
            return n.intValue();
        }
        if (!(v instanceof Map)) throw fail(v, c);
        return toBean((Map<?, ?>) v, c);
    }

    private static DatabaseException fail(Object v, Class<?> c) {
        return new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    // Bean properties: public getters/setters (getX, isX, setX) and public fields; "X" named with its leading capitals lowered.
    private static String propertyName(Method m) {
        String n = m.getName();
        int p = n.startsWith("get") || n.startsWith("set") ? 3 : n.startsWith("is") ? 2 : 0;
        if (p == 0 || n.length() == p) return null;
        char[] cs = n.substring(p).toCharArray();
        for (int i = 0; i < cs.length && Character.isUpperCase(cs[i]); i++) cs[i] = Character.toLowerCase(cs[i]);
        return new String(cs);
    }

    private static boolean skip(Member m) {
        return Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class;
    }

    /** Names marked @Exclude on any field, getter or setter of the class. */
    private static Set<String> excluded(Class<?> c) {
        Set<String> out = new HashSet<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) if (f.isAnnotationPresent(Exclude.class)) out.add(f.getName().toLowerCase());
            for (Method m : k.getDeclaredMethods())
                if (m.isAnnotationPresent(Exclude.class) && propertyName(m) != null) out.add(propertyName(m).toLowerCase());
        }
        return out;
    }

    static Map<String, Object> beanToMap(Object bean) {
        Class<?> c = bean.getClass();
        Set<String> ex = excluded(c);
        HashMap<String, Object> out = new HashMap<>();
        try {
            for (Method m : c.getMethods()) {
                String p = propertyName(m);
                if (p == null || skip(m) || m.getName().startsWith("set") || m.getParameterTypes().length != 0
                        || m.getReturnType() == void.class || ex.contains(p.toLowerCase())) continue;
                if (m.getName().startsWith("is") && m.getReturnType() != boolean.class && m.getReturnType() != Boolean.class) continue;
                out.put(p, m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                if (skip(f) || Modifier.isTransient(f.getModifiers()) || ex.contains(f.getName().toLowerCase())) continue;
                out.put(f.getName(), f.get(bean));
            }
        } catch (Exception e) {
            throw new DatabaseException("Could not serialize object of class " + c.getName() + ": " + e);
        }
        return out;
    }

    private static Object toBean(Map<?, ?> data, Class<?> c) {
        Object bean;
        try {
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            bean = k.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        }
        Set<String> ex = excluded(c);
        Map<String, Member> props = new HashMap<>();
        for (Field f : c.getFields()) if (!skip(f)) props.put(f.getName().toLowerCase(), f);
        for (Method m : c.getMethods()) {
            String p = propertyName(m);
            if (p != null && !skip(m) && m.getName().startsWith("set") && m.getParameterTypes().length == 1)
                props.put(p.toLowerCase(), m);
        }
        try {
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String key = ((String) e.getKey()).toLowerCase();
                Member m = props.get(key);
                if (m == null || ex.contains(key) || e.getValue() == null) continue; // extra properties are ignored
                if (m instanceof Method) {
                    Method s = (Method) m;
                    s.invoke(bean, convert(e.getValue(), s.getParameterTypes()[0]));
                } else {
                    Field f = (Field) m;
                    f.set(bean, convert(e.getValue(), f.getType()));
                }
            }
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Could not deserialize object of class " + c.getName() + ": " + e);
        }
        return bean;
    }

    /** Key order: keys that are 32-bit integers first, numerically; then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Value order of stored nodes: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return ra < rb ? -1 : 1;
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}

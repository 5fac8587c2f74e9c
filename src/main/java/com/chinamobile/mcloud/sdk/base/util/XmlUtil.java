package com.chinamobile.mcloud.sdk.base.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Maps the SDK's request and reply classes to XML and back through their public fields.
 * A request's root element is its operation: the class name without "Mcs" and "Req"
 * (McsGetDiskReq -> getDisk); a field is an element of its name; a list holds one element per item,
 * named by the item's class. Replies are read by element name whatever their root.
 */
public class XmlUtil {

    public static String Object2XmlString(Object obj) {
        if (obj == null) return null;
        String name = obj.getClass().getSimpleName();
        if (name.startsWith("Mcs")) name = name.substring(3);
        if (name.endsWith("Req") && name.length() > 3) name = name.substring(0, name.length() - 3);
        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        write(sb, name, obj);
        return sb.toString();
    }

    private static void write(StringBuilder sb, String name, Object value) {
        if (value == null) return;
        sb.append('<').append(name);
        if (value instanceof List || value.getClass().isArray()) {
            List<?> items = value instanceof List ? (List<?>) value : arrayToList(value);
            sb.append(" length=\"").append(items.size()).append("\">");
            for (Object item : items) {
                write(sb, item == null ? "item" : itemName(item), item);
            }
        } else if (isSimple(value)) {
            sb.append('>').append(escape(String.valueOf(value)));
        } else {
            sb.append('>');
            for (Field f : fields(value.getClass())) {
                try {
                    write(sb, f.getName(), f.get(value));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        sb.append("</").append(name).append('>');
    }

    private static String itemName(Object item) {
        return isSimple(item) ? "string" : item.getClass().getSimpleName();
    }

    private static List<Object> arrayToList(Object array) {
        List<Object> list = new ArrayList<>();
        int n = java.lang.reflect.Array.getLength(array);
        for (int i = 0; i < n; i++) list.add(java.lang.reflect.Array.get(array, i));
        return list;
    }

    private static boolean isSimple(Object v) {
        return v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /** Parses a reply; null when the text is not XML or carries a doctype. */
    public static <T> T xml2Object(String xml, Class<T> clazz) {
        if (xml == null) return null;
        if (xml.contains("<!DOCTYPE")) {
            Logger.e("XmlUtil", "xml2Object failed: doctype not allowed");
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
            return clazz.cast(read(doc.getDocumentElement(), clazz, null));
        } catch (Exception e) {
            Logger.e("XmlUtil", "xml2Object failed: " + e.getMessage());
            return null;
        }
    }

    private static Object read(Element e, Class<?> type, Type generic) throws Exception {
        if (type == String.class) return e.getTextContent();
        String text = e.getTextContent().trim();
        if (type == int.class || type == Integer.class) return text.isEmpty() ? 0 : Integer.parseInt(text);
        if (type == long.class || type == Long.class) return text.isEmpty() ? 0L : Long.parseLong(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text) || "1".equals(text);
        if (type == double.class || type == Double.class) return text.isEmpty() ? 0d : Double.parseDouble(text);
        if (type == float.class || type == Float.class) return text.isEmpty() ? 0f : Float.parseFloat(text);
        if (List.class.isAssignableFrom(type) || type.isArray()) {
            Class<?> itemType = type.isArray() ? type.getComponentType()
                    : generic instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0] : String.class;
            List<Object> list = new ArrayList<>();
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) list.add(read((Element) n, itemType, null));
            }
            if (!type.isArray()) return list;
            Object array = java.lang.reflect.Array.newInstance(itemType, list.size());
            for (int i = 0; i < list.size(); i++) java.lang.reflect.Array.set(array, i, list.get(i));
            return array;
        }
        Object obj = type.getDeclaredConstructor().newInstance();
        for (Field f : fields(type)) {
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getNodeName().equals(f.getName())) {
                    f.set(obj, read((Element) n, f.getType(), f.getGenericType()));
                    break;
                }
            }
        }
        return obj;
    }
}

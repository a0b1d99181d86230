/*
 * Stand-in for ksoap2's PropertyInfo: a named value of a request or a reply.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}

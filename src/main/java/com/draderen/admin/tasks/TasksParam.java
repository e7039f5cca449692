/*
 * Describes one task parameter. Its name, type and required flag are fixed by the constructor,
 * while the default value starts null and is the only field that setValue can change.
 */
package com.draderen.admin.tasks;

/**
 * Parametro de una tarea.
 */
public class TasksParam {

    /**
     * Nombre del parametro.
     */
    private final String name;
    /**
     * Tipo del parametro.
     */
    private final String type;
    /**
     * "yes" si es obligatorio.
     */
    private final String required;
    /**
     * Valor por defecto.
     */
    private String value;

    /**
     * Constructor.
     */
    public TasksParam(final String name, final String type, final String required) {
        // No argument is checked, so any of them may be null.
        this.name = name;
        this.type = type;
        this.required = required;
    }

    /**
     * The getters are final, so a subclass cannot change what they return.
     */
    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getRequired() {
        return required;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(final String value) {
        this.value = value;
    }

    /**
     * Metodo toString.
     */
    @Override
    public final String toString() {
        // Null fields print as the word null.
        return "[TasksParam] Name: " + name + ", Type: " + type + ", Required: " + required + ", Value: " + value;
    }
}

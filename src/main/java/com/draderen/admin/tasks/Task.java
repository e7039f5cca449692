package com.draderen.admin.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Empleado en tareas.
 */
public class Task {

    /**
     * Url de la tarea.
     */
    private transient String url;
    /**
     * Nombre tarea.
     */
    private transient String name;
    /**
     * Lista de parametros para ser pasados en la tarea url.
     */
    private transient List<TasksParam> tasksParam;
    
    /**
     * Constructor.
     */
    public Task() {
    }
    
    /**
     * Constructor.
     */
    public Task(final String url) {
	this.url = url;
    }
    
    /**
     * Constructor.
     */
    public Task(final String url, final String name) {
	this.url = url;
	this.name = name;
    }

    /**
     * Constructor.
     */
    public Task(final String url, final List<TasksParam> tasksParam) {
	this.url = url;
	// The caller's list is kept as given, so later addParam calls add to it.
	this.tasksParam = tasksParam;
    }

    /**
     * @return the url
     */
    public final String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public final void setUrl(final String url) {
        this.url = url;
    }
   
    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tasksParam
     */
    public final List<TasksParam> getTasksParam() {
        return this.tasksParam;
    }

    /**
     * Añadir un parametro.
     *
     */
    public final void addParam(final TasksParam taskParam) {
        // The list is created on first use. Until then, unless a list was passed in,
        // getTasksParam() returns null.
        if(tasksParam==null){
            this.tasksParam = new ArrayList<TasksParam>();
        }
        this.tasksParam.add(taskParam);
    }
    
    /**
     * @param tasksParam the tasksParam to set
     */
    public final void setTasksParam(final List<TasksParam> tasksParam) {
        this.tasksParam = tasksParam;
    }

    /**
     * Metodo toString.
     */
    @Override
    public final String toString(){
        // All fields are transient, so Gson and Java serialisation skip them. This text is the
        // readable form printed while tasks are parsed.
        final StringBuffer sb = new StringBuffer();
        sb.append("[Task]\n");
        sb.append("Url: ").append(this.url).append("\n");
        sb.append("Name: ").append(this.name).append("\n");
        // A task with no parameter list counts as zero.
        sb.append("Total Params: ").append(this.tasksParam!=null?this.tasksParam.size():0).append("\n");
        return sb.toString();
    }

}

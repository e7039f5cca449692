/*
 * Keeps parsed tasks keyed by their URL in a Hashtable that is created on the first addTasks call.
 * Until then getTasksMap returns null and length returns 0, and toString prints one line per
 * stored URL.
 */
package com.draderen.admin.tasks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * Tareas.
 */
    public class Tasks {

    /**
     * Mapa de las Tareas.
     */
        private transient Map<String, Task> tasksMap;

    /**
     * @return the tasks
     */
    public Map<String, Task> getTasksMap() {
            return tasksMap;
        }

    /**
     * Añadir una tarea... 
     */
        public void addTasks(final String url, final Task task) {
        if (this.tasksMap == null) {
            this.tasksMap = new Hashtable<String, Task>();
        }   
        // Hashtable accepts no null keys or values, so adding a task whose URL was never set
        // throws NullPointerException here.
        this.tasksMap.put(url, task);
        }
        
    /**
     * Obtener el numero de tareas.
     */
        public int length(){
            if(this.tasksMap!=null){
                return this.tasksMap.size();
            }
            return 0;
        }

    /**
     * Obtener la salida.
     */
        @Override
        public String toString(){
            final StringBuffer sbToString = new StringBuffer();
            sbToString.append("[Tasks]\n");
            // The cast holds because addTasks is the only place the map is created. A null map
            // yields an empty enumeration, so the output is just the header line.
            Enumeration<String> e = (tasksMap != null) ? ((Hashtable<String, Task>) tasksMap).keys() : new Hashtable<String, Task>().keys();
            while(e.hasMoreElements()){
                String url = e.nextElement();
                sbToString.append("URL ").append(url).append(": ").append(tasksMap.get(url)).append("\n");
            }
            return sbToString.toString();
        }
    }

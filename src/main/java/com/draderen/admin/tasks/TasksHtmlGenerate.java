/*
 * Builds HTML fragments for a task-launch form from task definitions parsed out of an embedded XML
 * string. The constructor runs a SAX parse with TasksReader over that constant and keeps the
 * resulting map, keyed by task URL. generateComboListTask turns each task into an option element,
 * and generateParamsForTask renders fixed retry, age and URL rows followed by one input per task
 * parameter. If parsing fails, the error is logged and the map stays null, so both generators
 * return an empty string.
 */
package com.draderen.admin.tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Generar tareas HTML.
 */
public class TasksHtmlGenerate {
	
	/**
	 * Literales para logs.
	 */
	protected static final Logger LOGGER = Logger.getLogger(TasksHtmlGenerate.class.getName());
	
	/**
	 * Factoria de parsers SAX.
	 */
	public static final SAXParserFactory spf = SAXParserFactory.newInstance();
	/**
	 * Mapa de tareas.
	 */
	public Map<String, Task> tasksMap = null;

	   /**
     * XML para tareas al crearse.
     */
    private final static String TASKS_ADMIN_XML = "<tasks><task name=\"default\"><url><![CDATA[" +  
                                                "/cron/url" + "]]></url></task></tasks>";

	/**
	 * 
	 * Constructor por defecto.
	 *
	 */
	public TasksHtmlGenerate() {
		final TasksReader taskReader = new TasksReader();
		// The factory is a shared static field, so switching validation off here applies to every
		// parser later created from it.
		spf.setValidating(false);
		try {
			final SAXParser sp = spf.newSAXParser();
			final InputStream is = new ByteArrayInputStream(TASKS_ADMIN_XML.getBytes());
			sp.parse(is, taskReader);
			// For the embedded XML this yields a single entry, keyed "/cron/url", holding the task
			// named "default" with no parameters.
			this.tasksMap = taskReader.tasks.getTasksMap();
		} catch (Exception e) {
		    	LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
		
	}

	/**
	 * 
	 * Genera la lista de TAREAS, para el combo principal...
	 *
	 */
	public final String generateComboListTask() {
		final StringBuilder sb = new StringBuilder();
		if (this.tasksMap != null) {
			// The cast assumes a Hashtable, which the constructor always supplies. A different Map
			// passed to setTasksMap would throw ClassCastException here.
			Enumeration<String> taskList = ((Hashtable<String, Task>) this.tasksMap).keys();
			while (taskList.hasMoreElements()) {
				String sUrl = taskList.nextElement();
				Task task = this.tasksMap.get(sUrl);
				// Both the option value and its label are the task name, whereas
				// generateParamsForTask looks tasks up by URL. Names are inserted without HTML
				// escaping.
				sb.append("<option ").append("value=").append("\"").append(task.getName()).append("\"").append(">")
				  .append(task.getName())
				  .append("</option>");
			}
		}
		return sb.toString();
	}

	/**
	 * Genera la lista de los parametros por tarea seleccionada.
	 * 
	 * @param sTaskUrl Url de la tarea
	 */
	public final String generateParamsForTask(final String sTaskUrl) {
		final StringBuilder sb = new StringBuilder();
		if (this.tasksMap != null) {
			// The lookup uses the exact key. An unknown URL returns null, and the next line then
			// throws NullPointerException.
			final Task task = this.tasksMap.get(sTaskUrl);
            final List<TasksParam> lTasksParams = task.getTasksParam();
            
            // Campos a añadir para ser tratados por servlet como campo retry
            sb.append("<tr><th>");
			sb.append("<label for=\"retry_limit\">Retry Limit</label>");
			sb.append("</th>");
			sb.append("<td>");
			// The retry and age fields are prefilled with 5 and 60 and are submitted as RLimit and
			// ALimit.
			sb.append("<input id=\"RLimit\" type=\"text\" value=\"5\" name=\"RLimit\" size=\"2\">&nbsp;(Integer)");
			sb.append("</td>");
	    	sb.append("</tr>");
            
            sb.append("<tr>");
			sb.append("<th>");
			sb.append("<label for=\"age_limit\">Age Limit</label>");
			sb.append("</th>");
			sb.append("<td>");
			sb.append("<input id=\"ALimit\" type=\"text\" value=\"60\" name=\"ALimit\" size=\"3\">&nbsp;(Integer)");
			sb.append("</td>");
	    	sb.append("</tr>");
	    	
            // Campos a añadir para ser tratados por servlet como campo url
            sb.append("<tr><th>");
			sb.append("<label").append(" for=").append("\"").append("element_").append("\"").append(">").append("Url").append("</label>");
			sb.append("</th><td>");
			sb.append("<input");
			sb.append(" type=").append("\"").append("text").append("\"");
			// The trimmed URL is submitted under the field name url.
			sb.append(" value=").append("\"").append(sTaskUrl.trim()).append("\"");
			sb.append(" name=").append("\"").append("url").append("\"");
			sb.append(" size=").append("\"").append("60").append("\"");
			sb.append(">");
			sb.append("</td></tr>");
            
            // The null check in the loop condition lets a task without parameters render only the
            // three fixed rows. The index j builds each element_j id.
            for (int j = 0; lTasksParams!=null && j < lTasksParams.size(); j++) {
                final TasksParam tasksParam = lTasksParams.get(j);
    			sb.append("<tr><th>");
    			sb.append("<label").append(" for=").append("\"").append("element_").append(j).append("\"").append(">").append(tasksParam.getName()).append("</label>");
    			sb.append("</th><td>");

    			// Only the types string and int, in any letter case, get a single-line input. Any
    			// other type gets a textarea.
    			if((tasksParam.getType().equalsIgnoreCase("string") || tasksParam.getType().equalsIgnoreCase("int"))){
    				sb.append("<input").append(" id=").append("\"").append("element_").append(j).append("\"");
        			sb.append(" type=").append("\"").append("text").append("\"");
        			sb.append(" value=").append("\"").append(tasksParam.getValue()!=null?tasksParam.getValue().trim():"").append("\"");
        			sb.append(" name=").append("\"").append(tasksParam.getName()).append("\"");
        			sb.append(" size=").append("\"").append("10").append("\"");
        			sb.append(">");
        			// The marker is a bold asterisk only when required is exactly "yes". Otherwise
        			// a space char is appended, so required="no" on an int renders "  [int]  ( )".
        			sb.append("  [").append(tasksParam.getType()).append("]  (")
        	        	.append(tasksParam.getRequired().equals("yes")?"<b>*</b>":' ')
        	        	.append(")");
        			sb.append("</td></tr>");
    			} else {
	    			sb.append("<textarea style='width:500px; height:180px;' id=").append("\"").append("element_").append(j).append("\"");
	    			sb.append(" name=").append("\"").append(tasksParam.getName()).append("\"");
	    			sb.append(" col=").append("\"").append("450").append("\"");
	    			sb.append(" row=").append("\"").append("110").append("\"");
	    			// Parameter values are trimmed, and a null value renders as empty content.
	    			sb.append(">").append(tasksParam.getValue()!=null?tasksParam.getValue().trim():"");
	    			sb.append("</textarea>");
	    			sb.append("  [").append(tasksParam.getType()).append("]  (")
	        	        .append(tasksParam.getRequired().equals("yes")?"<b>*</b>":' ')
	        	        .append(")");
	    			sb.append("</td></tr>");
    			}
            }
		}
		return sb.toString();
	}

	/**
	 * @return the tasksMap
	 */
	public Map<String, Task> getTasksMap() {
		return tasksMap;
	}

	/**
	 * @param tasksMap the tasksMap to set
	 */
	public void setTasksMap(Map<String, Task> tasksMap) {
		this.tasksMap = tasksMap;
	}
	

}

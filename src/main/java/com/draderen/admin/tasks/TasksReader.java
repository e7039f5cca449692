package com.draderen.admin.tasks;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Definir XML.
 */
public class TasksReader extends DefaultHandler {

    /**
     * Flag para la TAREA.
     */
    private boolean bfTask = false;
    /**
     * Flag para las TAREAS.
     */
    private boolean bfTasks = false;
    /**
     * Flag para la URL.
     */
    private boolean bfUrl = false;
    /**
     * Flag para PARAMS.
     */
    private boolean bfParams = false;
    /**
     * Flag para PARAM.
     */
    private boolean bfParam = false;

    /**
     * Task.
     */
    private Task task = null;
    /**
     * Params.
     */
    private TasksParam tasksParam = null;
    /**
     * Tasks.
     */
    public Tasks tasks = null;

    /**
     * @param uri
     * @param localName
     * @param qName
     * @param attributes
     * @throws SAXException
     */
    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException {
        // Tag names match ignoring case. Flags set here tell characters() which value the next
        // text belongs to.
        if (qName.equalsIgnoreCase("TASKS")) {
            this.tasks = new Tasks();
            this.bfTasks = true;
        }
        if (qName.equalsIgnoreCase("TASK")) {
            this.task = new Task();
            this.task.setName(attributes.getValue("name"));
            this.bfTask = true;
        }
        if (qName.equalsIgnoreCase("URL")) {
            this.bfUrl = true;
        }
        if (qName.equalsIgnoreCase("PARAMS")) {
            this.bfParams = true;
        }
        if (qName.equalsIgnoreCase("PARAM")) {
            // Attributes absent from the XML become null.
            this.tasksParam = new TasksParam(attributes.getValue("name"), attributes.getValue("type"), attributes
                    .getValue("required"));
            this.bfParam = true;
        }
    }

    /**
     * @param uri
     * @param localName
     * @param qName
     * @throws SAXException
     */
    @Override
    public final void endElement(final String uri, final String localName, final String qName) throws SAXException {
        if (qName.equalsIgnoreCase("PARAM")) {
            // A param must sit inside a task; it is added to the task opened last.
            this.task.addParam(this.tasksParam);
            this.bfParam = false;
            System.out.println("Param to add: " + this.tasksParam);
        }
        if (qName.equalsIgnoreCase("URL")) {
            this.bfUrl = false;
        }
        if (qName.equalsIgnoreCase("TASK")) {
            // Stored under its URL, so the url element must come before the end of the task.
            this.tasks.addTasks(this.task.getUrl(), this.task);
            System.out.println("Numero de tasks: " + this.tasks.length());
        }
        if (qName.equalsIgnoreCase("TASKS")) {
            System.out.println("TOTAL: " + this.tasks.toString());
        }

    }

    /**
     * 
     * @param ch
     * @param start
     * @param length
     * @throws SAXException
     */
    @Override
    public final void characters(final char ch[], final int start, final int length) throws SAXException {
        // Text after the structural tags only clears their flags and is not stored.
        if (this.bfTasks) {
            this.bfTasks = false;
        }
        if (this.bfTask) {
            this.bfTask = false;
        }
        // The parser may deliver one text in several calls, so each call adds to the value until
        // the end tag clears the flag. Whitespace around the text is kept.
        if (this.bfUrl) {
            this.task.setUrl(this.task.getUrl() == null ? new String(ch, start, length) : this.task.getUrl() + new String(ch, start, length));
        }
        if (this.bfParams) {
            this.bfParams = false;
        }
        if (this.bfParam) {
            this.tasksParam.setValue(this.tasksParam.getValue() == null ? new String(ch, start, length) : this.tasksParam.getValue() + new String(ch, start, length));
        }
    }

    /**
     * 
     * @param exception
     */
    @Override
    public final void warning(final SAXParseException exception) {
        // Warnings and recoverable errors are only printed and parsing continues. Fatal errors are
        // rethrown and stop it.
        System.err.println("WARNING: line " + exception.getLineNumber() + ": " + exception.getMessage());
    }

    /**
     * 
     * @param exception
     */
    @Override
    public final void error(final SAXParseException exception) {
        System.err.println("ERROR: line " + exception.getLineNumber() + ": " + exception.getMessage());

    }

    /**
     * 
     * @param exception
     */
    @Override
    public final void fatalError(final SAXParseException exception) throws SAXException {
        System.err.println("FATAL: line " + exception.getLineNumber() + ": " + exception.getMessage());
        throw (exception);
    }
}

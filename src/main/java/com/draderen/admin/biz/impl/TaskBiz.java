package com.draderen.admin.biz.impl;

import static com.draderen.admin.constants.ParamConstants.OPTION_COMBO_LIST;
import static com.draderen.admin.constants.ParamConstants.OPTION_ENQUEUE_TASK;
import static com.draderen.admin.constants.ParamConstants.OPTION_PARAM_FOR_TASK;
import static com.draderen.admin.constants.ParamConstants.PARAM_OPERATION;

import com.draderen.admin.tasks.Task;
import com.draderen.admin.tasks.TasksHtmlGenerate;
import com.draderen.admin.util.FormatUtils;
import com.google.appengine.api.taskqueue.Queue;
import com.google.appengine.api.taskqueue.QueueFactory;
import com.google.appengine.api.taskqueue.RetryOptions;
import com.google.appengine.api.taskqueue.TaskHandle;
import com.google.appengine.api.taskqueue.TaskOptions;
import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * TaskBiz handles task scenarios.
 *
 */
public class TaskBiz {

	private static final Logger LOGGER = Logger.getLogger(TaskBiz.class.getName());
	private static final Gson gson = new Gson();

	/**
	 * Method to execute default operation.
	 * 
	 * @param request
	 *            request
	 */
	public String executeTasksOptions(HttpServletRequest request) {

		String result = "";

		// get the parameter the url
		String operation = request.getParameter(PARAM_OPERATION);

		// only if there's an operation
		if (operation != null && !operation.isEmpty()) {

			if (OPTION_COMBO_LIST.equalsIgnoreCase(operation)) {
				result = generateComboListTask();
			} else if (OPTION_PARAM_FOR_TASK.equalsIgnoreCase(operation)) {
				result = generateParamsForTask(request);
			} else if (OPTION_ENQUEUE_TASK.equalsIgnoreCase(operation)) {
				result = doExecute(request);
			}
		}

		return result;
	}

	/**
	 * Method to execute custom queue tasks.
	 * 
	 * @param request
	 *            HttpRequest
	 */
	public String doExecute(HttpServletRequest request) {

		// get the url parameter
		String url = request.getParameter("url");
		try {
			url = URLDecoder.decode(url, Charsets.UTF_8.name());
		} catch (Exception e) {
			return "{\"status\":\"KO\",\"message\":\"Invalid url\"}";
		}
		// get the queue name parameter; the default queue is used when absent
		String sQueueName = request.getParameter("queueName");
		// get the retry limit parameter
		int iRetryLimit = FormatUtils.parseInt(request.getParameter("RLimit"), 0);
		// get the age limit parameter
		long iAgeLimit = FormatUtils.parseLong(request.getParameter("ALimit"), 0L);
		// get the queue information
		Queue queue = (sQueueName != null) ? QueueFactory.getQueue(sQueueName) : QueueFactory.getDefaultQueue();
		// create a task option with the retry option
		TaskOptions taskOptions = TaskOptions.Builder.withUrl(url).retryOptions(
				RetryOptions.Builder.withTaskRetryLimit(iRetryLimit).taskAgeLimitSeconds(iAgeLimit));

		// add the parameters passed
		Enumeration<String> parameterNames = request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String sParam = parameterNames.nextElement();
			String sValue = request.getParameter(sParam);
			if (sValue != null && sValue.length() > 0)
				taskOptions.param(sParam, sValue);
		}

		TaskHandle th;
		try {
			// add the task into the queue
			th = queue.add(taskOptions);
		} catch (IllegalStateException ie) {
			queue = QueueFactory.getDefaultQueue();
			th = queue.add(taskOptions);
		}
		// build the response for the user
		return "{\"status\":\"OK\",\"message\":\"Task '" + th.getName() + "' enqueued for execution\"}";
	}

	/**
	 * Builds the task combo list as JSON.
	 */
	public String generateComboListTask() {

		TasksHtmlGenerate tasksHtmlGenerate = new TasksHtmlGenerate();
		String taskList = tasksHtmlGenerate.generateComboListTask();
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("taskList", taskList);

		return gson.toJson(jsonObject);
	}

	/**
	 * @param request
	 *            HttpRequest
	 */
	public String generateParamsForTask(HttpServletRequest request) {

		JsonObject jsonObject = new JsonObject();
		String result = "";
		try {
			// get the queue name
			String queueName = request.getParameter("queueName");
			TasksHtmlGenerate tasksHtmlGenerate = new TasksHtmlGenerate();

			Enumeration<String> taskNameList = ((Hashtable<String, Task>) tasksHtmlGenerate.getTasksMap()).keys();
			while (taskNameList.hasMoreElements()) {
				String sUrl = taskNameList.nextElement();
				Task task = tasksHtmlGenerate.getTasksMap().get(sUrl);
				if (task.getName().equalsIgnoreCase(queueName)) {
					result = tasksHtmlGenerate.generateParamsForTask(sUrl);
					break;
				}
			}

			jsonObject.addProperty("paramList", result);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception generating params for task html code. " + e.getMessage(), e);
		}

		return gson.toJson(jsonObject);
	}

}

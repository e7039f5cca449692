/*
 * Holds the string names that request handling code shares: request parameter keys, values of the
 * operation parameter, and service names.
 */
package com.draderen.admin.constants;

/**
 * Request parameter, option and service names.
 *
 */
public class ParamConstants {

	/**
	 * TaskBiz compares this parameter case-insensitively with the comboList, paramsForTask and
	 * enqueueTask options; any other value, or none, gives an empty result.
	 */
	public static final String PARAM_OPERATION         = "op";
	public static final String PARAM_ACTION            = "action";
	/**
	 * The constant names differ from their wire values: the "key" parameter carries a name and
	 * "data" carries a value.
	 */
	public static final String PARAM_NAME              = "key";
	public static final String PARAM_VALUE             = "data";
	public static final String PARAM_CODE              = "code";
	public static final String PARAM_URL               = "url";
	/**
	 * TaskBiz.doExecute reads "url", "queueName", "RLimit" and "ALimit" as literals rather than
	 * through these constants, so a change here must be repeated there.
	 */
	public static final String PARAM_QUEUE_NAME        = "queueName";
	/**
	 * TaskBiz passes zero as the fallback when it parses the retry and age limits.
	 */
	public static final String PARAM_RETRY_LIMIT       = "RLimit";
	public static final String PARAM_AGE_LIMIT         = "ALimit";

	
	public static final String OPTION_SAVE             = "save";
	public static final String OPTION_GET              = "get";
	public static final String OPTION_DELETE           = "delete";
	public static final String OPTION_ADMIN_PROPERTIES = "adminProperties";
	public static final String OPTION_DECRYPT          = "decrypt";
	public static final String OPTION_GET_PROPERTIES   = "getProperties";
	public static final String OPTION_QUERY            = "query";
	public static final String OPTION_PROPERTIES       = "get_properties";
	public static final String OPTION_NEW              = "new";
	public static final String OPTION_EDIT             = "edit";
	public static final String OPTION_UPDATE           = "update";
	/**
	 * In TaskBiz, comboList returns the task list, paramsForTask returns the parameter markup for
	 * the task whose name matches queueName, and enqueueTask adds a task to a queue.
	 */
	public static final String OPTION_COMBO_LIST       = "comboList";
	public static final String OPTION_PARAM_FOR_TASK   = "paramsForTask";
	public static final String OPTION_ENQUEUE_TASK     = "enqueueTask";
	
	public static final String SERVICE_LOGOUT          = "logout";
	public static final String SERVICE_REMOVE_SESSION  = "removeSession";

	public static final String SERVICE_USER            = "user";
	public static final String SERVICE_COOKIE          = "cookie";
	public static final String SERVICE_SYSTEM          = "system";
	public static final String SERVICE_CONTEXT         = "context";
	public static final String SERVICE_REQUEST         = "request";
	public static final String SERVICE_SESSION         = "session";
	public static final String SERVICE_ADMIN_CONTROL   = "adminControl";
	public static final String SERVICE_TASK            = "task";
	public static final String SERVICE_DATASTORE       = "datastore";
	public static final String SERVICE_ALLOWED_METHODS = "allowedMethods";
	
}

package com.draderen.admin.servlets;

import com.draderen.admin.bean.UserBean;
import com.draderen.admin.biz.impl.ContextBiz;
import com.draderen.admin.biz.impl.ControlBiz;
import com.draderen.admin.biz.impl.DatastoreBiz;
import com.draderen.admin.biz.impl.RequestBiz;
import com.draderen.admin.biz.impl.SessionBiz;
import com.draderen.admin.biz.impl.SystemBiz;
import com.draderen.admin.biz.impl.TaskBiz;
import com.draderen.beans.WebService;
import com.draderen.beans.WebService.MethodWs;
import com.draderen.constants.GenericConstants;
import com.draderen.utils.PropertiesUtil;
import com.google.appengine.api.users.User;
import com.google.appengine.api.users.UserService;
import com.google.appengine.api.users.UserServiceFactory;
import com.google.common.base.Charsets;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

import org.reflections.Reflections;

/**
 * Single entry point for the admin tools: the "service" request parameter, matched ignoring case,
 * picks a handler, and the string it returns is written as the JSON body.
 */
public class AdminServlet extends HttpServlet {

	/**
	 * Literales.
	 */
	private static String DEFAULT_INIT_PARAM = "wspackage";

	/**
	 * Gson.
	 */
	private static final Gson gson = new Gson();
	
	/**
	 * Literales para logs y excepciones.
	 */
	protected static final String CLAZZ_NAME = AdminServlet.class.getName();
	/**
	 * Logger.
	 */
	protected static final Logger LOGGER = Logger.getLogger(CLAZZ_NAME);
	
	/**
	 * Lista que guardara los metodos capaces de servir peticiones
	 * con el verbo GET.
	 */
	private List<MethodWs> getMethods = null;
	/**
	 * Lista que guardara los metodos capaces de servir peticiones
	 * con el verbo POST.
	 */
	private List<MethodWs> postMethods = null;
	/**
	 * Lista que guardara los metodos capaces de servir peticiones
	 * con el verbo PUT.
	 */
	private List<MethodWs> putMethods = null;
	/**
	 * Lista que guardara los metodos capaces de servir peticiones
	 * con el verbo DELETE.
	 */
	private List<MethodWs> deleteMethods = null;

	
	/**
	 * Expresion que sustituye a los parametros del path en la expresion regular.
	 */
	private static final String REGEXP_WSMETHOD_FILTER = "[[a-z][A-Z][0-9]\\-_.%]+";

	/**
	 * Pattern para localizar los parametros ({nombre}) del path que se
	 * sustituyen en la expresion regular.
	 */
	private static final String REGEXP_REPLACE_PARAMS = "\\{([[A-Z][a-z][0-9]]*?)\\}";

	/**
	 * 
	 * Atiende todas las peticiones que se reciban en este servicio. Filtra de que servicio será la peticion y escribe una respuesta al usuario.
	 * <br>Si el servicio no es conocido genera un Redirect.
	 *
	 * @param request
	 * @param response
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) {
		// Stays empty for handlers that redirect or write the response themselves, so for them
		// this method adds an empty body.
		String result = "";
		String service;
		try {
			service = request.getParameter("service");
			LOGGER.info("Service: " + service);
			// With no "service" parameter nothing is dispatched, and the reply is an empty body
			// with the default status.
			if (service != null) {
				if ("datastore".equalsIgnoreCase(service)) {
					result = dataStoreService(request, response);
				} else if ("task".equalsIgnoreCase(service)) {
					result = taskService(request);
				} else if ("adminControl".equalsIgnoreCase(service)) {
					result = adminControlService(request, response);
				} else if ("session".equalsIgnoreCase(service)) {
					result = sessionService(request);
				} else if ("request".equalsIgnoreCase(service)) {
					result = requestService(request);
				} else if ("context".equalsIgnoreCase(service)) {
					result = contextService();
				} else if ("system".equalsIgnoreCase(service)) {
					result = systemService();
				} else if ("cookie".equalsIgnoreCase(service)) {
					result = cookieService(request);
				}else if ("user".equalsIgnoreCase(service)) {
					result = userService(request);
				}else if ("removeSession".equalsIgnoreCase(service)) {
					removeSessionService();
				}else if ("logout".equalsIgnoreCase(service)) {
					logoutService(request, response);
				}else if ("allowedMethods".equalsIgnoreCase(service)) {
					allowedMethodService(response);
				} else {
					// An unknown service name gets a redirect, not an error status.
					doIndex(request, response);
				}
			}
		} catch (Exception ex) {
			// A failing handler only sets status 500. Execution still goes on to write the result
			// below, which is still empty.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
		// Runs after every dispatch, including failures. Once a handler has redirected or
		// committed the response, the container ignores these header changes.
		try {
			response.setContentType("application/json");
			response.setCharacterEncoding(Charsets.UTF_8.name());
			response.setHeader("Cache-Control", "no-cache,no-store");
			final PrintWriter writer = response.getWriter();
			writer.flush();
			writer.print(result);
			writer.close();
		} catch (IOException e) {
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 *  Indice de ventanas y peticines ajax/Json.
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	private void doIndex(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		response.sendRedirect("/fga/admin/index.html");
	}

	/**
	 *
	 * Servicio de acceso a las entidades del datastore.
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	private String dataStoreService(HttpServletRequest request,  HttpServletResponse response) throws Exception {
		final DatastoreBiz datastoreBiz = new DatastoreBiz();
		return datastoreBiz.datastoreOperations(request, response);
	}

	/**
	 *
	 * Servicio de tareas dentro de App Engine. (Task queue).
	 *
	 * @param request
	 * @return
	 */
	private String taskService(HttpServletRequest request) {
		final TaskBiz taskBiz = new TaskBiz();
		return taskBiz.executeTasksOptions(request);
	}

	/**
	 *
	 * Servicio de administracion de usuarios/sesiones.
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	private String adminControlService(HttpServletRequest request,  HttpServletResponse response) throws Exception {
		final ControlBiz controlBiz = new ControlBiz();
		return controlBiz.controlOperations(request);
	}

	/**
	 * Obtiene informacion de los elementos gestionados en el objeto request de App Engine.
	 *
	 * @param request
	 * @return
	 */
	private String requestService(HttpServletRequest request) {
		final RequestBiz requestBiz = new RequestBiz();
		return requestBiz.getRequestInfo(request);
	}

	/**
	 * Obtiene informacion de los elementos gestionados en el objeto session de App Engine.
	 *
	 * @param request
	 * @return
	 */
	private String sessionService(HttpServletRequest request) {
		final SessionBiz sessionBiz = new SessionBiz();
		return sessionBiz.getSessionInfo(request);
	}

	/**
	 * Obtiene informacion de los elementos gestionados en el objeto context de App Engine.
	 *
	 * @return
	 */
	private String contextService() {
		final ServletContext context = getServletContext();
		final ContextBiz contextBiz = new ContextBiz();
		return contextBiz.getContextInfo(context);
	}

	/**
	 * Obtiene informacion del Sistema de App Engine.
	 *
	 * @return
	 */
	private String systemService() {
		final SystemBiz systemBiz = new SystemBiz();
		return systemBiz.getSystemInfo();
	}

	/**
	 * Obtiene informacion de las cookies de la petici&oacute;n de App Engine
	 * Genera un JSON con toda la informacion de las cookies en App Engine.
	 *
	 * @param request
	 * @return
	 */
	private String cookieService(HttpServletRequest request){
		final Cookie[] cookies = request.getCookies();
		// getCookies() yields null when the request carries no cookies, and Gson writes that as
		// the text "null".
		return gson.toJson(cookies);
	}
	
	/**
	 * Obtiene informacion del usuario autenticado y genera un JSON con ella.
	 * @param request
	 * @return
	 */
	private String userService(HttpServletRequest request){
		final UserService userService = UserServiceFactory.getUserService();
		// Null when nobody is signed in. The nickname is then left null and setUserData receives
		// null.
		final User user = userService.getCurrentUser();
		final UserBean userBean = new UserBean();
		userBean.setUserData(user);
		userBean.setNickName(user != null ? user.getNickname() : null);
		userBean.setRemoteUser(request.getRemoteUser());
		userBean.setUserLoggedIn(userService.isUserLoggedIn());
		userBean.setIsUserAdmin(userService.isUserAdmin());
		return gson.toJson(userBean);
	}
	
	/**
	 * Elimina las sesiones almacenadas en el datastore.
	 */
	private void removeSessionService(){
		DatastoreBiz.sessionRemover();
	}

	/**
	 * Invalida la sesion actual y redirige a la url de logout.
	 * @param request
	 * @param response
	 */
	private void logoutService(final HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Passing false keeps a new session from being created just to be invalidated.
		final HttpSession session = request.getSession(false);
		if (session != null) {
			session.invalidate();
		}
		
		final UserService userService = UserServiceFactory.getUserService();
		// After sign-out the login service sends the browser back to the admin index page.
		response.sendRedirect(userService.createLogoutURL("/fga/admin/index.html"));
	}
	
	/**
	 * Metodos validos introspectados.
	 * @param response
	 */
	private void allowedMethodService(final HttpServletResponse response) throws Exception{
		LOGGER.info("[AdminServlet] "+DEFAULT_INIT_PARAM);
		// The package to scan comes from the servlet init parameter "wspackage". If it is missing
		// or empty, the 404 set below ends up as 500, because service() catches the thrown
		// exception.
		final String _package = this.getInitParameter(DEFAULT_INIT_PARAM);
		if (_package != null && !_package.isEmpty()) {

			final Reflections reflection = new Reflections(_package);
			// Only classes in that package carrying the JAX-RS @Path annotation are described.
			final Set<Class<?>> wsClasses = reflection.getTypesAnnotatedWith(Path.class);

			final List<WebService> services = new ArrayList<WebService>();

			// recorro los servicios
			if (wsClasses != null && wsClasses.size() > 0) {
				for (Class<?> wsclass : wsClasses) {
					final WebService ws = introspect(wsclass);
					services.add(ws);
				}
			}

			// intento de peticion
			// With no annotated classes this is the empty array "[]".
			final String json = gson.toJson(services);
			// Written straight to the response. service() later prints its empty result to the
			// same writer and closes it.
			final PrintWriter out = response.getWriter();
			response.setContentType(GenericConstants.CT_JSON_UTF8);
			out.print(json);

		} else {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			throw new ServletException(PropertiesUtil.getString("error.null.field", new String[] {DEFAULT_INIT_PARAM}));
		}
	}
	
	/**
	 * Realiza la introspeccion del web service.
	 * 
	 * @param wsclass
	 *            Clase con definicion de WS.
	 */
	private synchronized WebService introspect(final Class<? extends Object> wsclass) {
		final WebService wservice = new WebService();
		wservice.setClassName(wsclass.getName());
		final Path path = wsclass.getAnnotation(Path.class);
		if (path != null) {
			// The class regexp must be stored before the methods are read, since every method
			// regexp is built on top of it.
			wservice.setPath(path.value());
			// añadimos el patron de la clase, que sirve de base
			// para el patron de cada metodo
			wservice.setRegexp(prepareRegexp(path.value(), wservice, true));
		}

		if (wsclass.getDeclaredMethods() != null) {
			// Recreated for each class, so one service's methods never appear in the next one's
			// lists. introspectMethod fills these fields and hands them to the WebService.
			getMethods = new ArrayList<MethodWs>();
			postMethods = new ArrayList<MethodWs>();
			putMethods = new ArrayList<MethodWs>();
			deleteMethods = new ArrayList<MethodWs>();

			// recorremos los metodos que tiene disponible y
			// sus anotaciones

			for (final Method method : wsclass.getDeclaredMethods()) {
				introspectMethod(method, wservice);
			}
		}

		return wservice;
	}

	/**
	 * Recoge la definicion del metodo y la añade al web service.
	 * 
	 * @param method
	 *            Metodo actual.
	 * @param service
	 */
	private void introspectMethod(final Method method, final WebService service) {

		final Annotation[] annotations = method.getDeclaredAnnotations();

		if (annotations != null && annotations.length > 0) {

			final MethodWs methodWs = new WebService.MethodWs();

			for (final Annotation annotation : annotations) {
				// Recomputed for every annotation with the same result. Only GET, POST, PUT and
				// DELETE add the method; any other annotation adds nothing.
				final String path = method.getAnnotation(Path.class) != null ? method.getAnnotation(Path.class)
								.value() : "";

				// A method regexp is the class regexp plus the method path. For example, class
				// "/users" and method "/{id}" give "/users/" followed by the parameter filter.
				methodWs.setRegexp(prepareRegexp(path, service, false));

				methodWs.setPath(path);
				methodWs.setName(method.getName());

				if (annotation instanceof GET) {
					getMethods.add(methodWs);
				} else if (annotation instanceof POST) {
					postMethods.add(methodWs);
				} else
					if (annotation instanceof PUT) {
					putMethods.add(methodWs);
				}

				if (annotation instanceof DELETE) {
					deleteMethods.add(methodWs);
				}

			}

			// añadimos al objeto principal todos los conjuntos
			// de métodos por verbo encontrados
			service.setGet(getMethods);
			// Called once per annotated method with the same list objects, so the service ends up
			// holding every annotated method of the class.
			service.setDelete(deleteMethods);
			service.setPost(postMethods);
			service.setPut(putMethods);
		}

	}

	/**
	 * Convierte el Path en una expresion regular, sustituyendo sus parametros;
	 * para un metodo le antepone la expresion del servicio.
	 * 
	 * @param path
	 * @param service
	 * @param wsPath
	 * @return
	 */
	private static String prepareRegexp(final String path, final WebService service, final Boolean wsPath) {
		// An empty method path returns the class regexp unchanged, so a method without @Path
		// matches at the class path itself.
		if (path != null && !path.isEmpty()) {
			// Names inside braces may only hold letters and digits. "{user_id}" does not match and
			// stays literally in the regexp.
			final Pattern pattern = Pattern.compile(REGEXP_REPLACE_PARAMS);
			final Matcher m = pattern.matcher(path);
			String replaced = path;
			if (m.find()) {
				// Replaces every "{name}", not only the first one found. Matcher.replaceAll reads
				// backslashes in the replacement as escapes, so the inserted text has no backslash
				// before "-".
				replaced = m.replaceAll(REGEXP_WSMETHOD_FILTER);
			}
			// hemos llegado a la raiz y devolvemos el resultado
			if (wsPath) {
				// The class path is returned on its own; only method paths get the class prefix.
				return replaced;
			}

			final String pathWs = service != null ? service.getRegexp() : "";

			return pathWs + replaced;

		} else {
			return service != null ? service.getRegexp() : "";
		}
	}
	
}

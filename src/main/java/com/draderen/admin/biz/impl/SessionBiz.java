/*
 * Builds a JSON snapshot of the caller's HTTP session: each attribute's name, class and
 * URL-decoded text, plus the session id, creation and last-access times as day/month/year with
 * 24-hour time, and the maximum inactive interval. A request without a session gets one created,
 * so a first call reports a fresh, empty session.
 */
package com.draderen.admin.biz.impl;

import com.draderen.admin.bean.SessionBean;
import com.google.common.base.Charsets;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * SessionBiz class operator Session management.
 *
 */
public class SessionBiz {

	protected static final Logger LOGGER = Logger.getLogger(SessionBiz.class.getName());
	/**
	 * With HTML escaping off, characters such as < and > stay literal in the JSON.
	 */
	private static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 

	/**
	 * Get informations of session.
	 */
	public String getSessionInfo(HttpServletRequest request) {

		SessionBean sessionBean = new SessionBean();

		// Looking up without creating first, then creating only when absent, ends in the same
		// session that getSession(true) alone would give.
		HttpSession session = request.getSession(false);
		if (session == null) {
			session = request.getSession(true);
		}

		if (session != null) {
			Enumeration<String> attributeNamesList = session.getAttributeNames();
			while (attributeNamesList.hasMoreElements()) {
				String name = attributeNamesList.nextElement();
				Object attribute = session.getAttribute(name);
				String className = attribute.getClass().getName();

				// URL-decode attribute values
				String attributeDecoded = null;
				if (attribute != null) {
					try {
						// Each value is decoded from its toString text, so '+' becomes a space and
						// '%41' becomes 'A'.
						attributeDecoded = URLDecoder.decode(attribute.toString(), Charsets.UTF_8.name());
						sessionBean.addAttribute(name, className, attributeDecoded);
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						// A malformed escape, such as a lone '%', lands here; the raw text is
						// stored so the attribute still appears.
						LOGGER.warning(e.getMessage());
						sessionBean.addAttribute(name, className, attribute.toString());
					}
				}
			}

			sessionBean.setId(session.getId());
			sessionBean.setCreationTime(dateFormatter.format(new Date(session.getCreationTime())));
			sessionBean.setLastAccessTime(dateFormatter.format(new Date(session.getLastAccessedTime())));
			// The servlet specification counts this in seconds; zero or less means the session
			// never times out.
			sessionBean.setMaxInactiveInterval(String.valueOf(session.getMaxInactiveInterval()));
		}

		return gson.toJson(sessionBean);
	}

}

package com.talvetec.application.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Keeps the Spring context that registers this component, so static code can reach its beans.
 */
@Component
public class Context implements ApplicationContextAware {

	/**
	 * Static so that code Spring did not create can reach beans; it stays null until Spring
	 * registers this component.
	 */
	private static ApplicationContext context;

	public static ApplicationContext getContext() {
		return context;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

}

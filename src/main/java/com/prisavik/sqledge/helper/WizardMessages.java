/*
 * Fixed English texts for the three pages of the license registration wizard: the agreement page,
 * the registration page and the license summary page.
 */
package com.prisavik.sqledge.helper;

/**
 * Texts of the registration wizard's pages.
 */
public class WizardMessages
{
	/**
	 * These are the agreement page's title and description, followed by its accept and decline
	 * choices.
	 */
	public static final String OPTIONS_TITLE = "License Agreement";
	public static final String OPTIONS_DESCRIPTION = "Read the license agreement; you must accept it to go on.";
	public static final String FIRST_OPTION_TEXT = "I accept the terms of the license agreement";
	public static final String SECOND_OPTION_TEXT = "I do not accept the terms of the license agreement";
	public static final String REGISTRATION_TITLE = "Registration";
	public static final String REGISTRATION_DESCRIPTION = "Enter your user name and e-mail address to register your license.";
	/**
	 * This is the trial wording of REGISTRATION_DESCRIPTION and differs from it only in its last
	 * words.
	 */
	public static final String TRIAL_REGISTRATION_DESCRIPTION = "Enter your user name and e-mail address to register for a trial license.";
	public static final String USER_NAME_LABEL = "User name:";
	/**
	 * The two REQUIRED texts are the prompts for an empty user name and an empty e-mail address.
	 */
	public static final String USER_NAME_REQUIRED = "Enter a user name.";
	public static final String EMAIL_LABEL = "E-mail:";
	public static final String EMAIL_REQUIRED = "Enter an e-mail address.";
	public static final String SUMMARY_TITLE = "License";
	public static final String SUMMARY_DESCRIPTION = "The license granted by the license server.";
	public static final String PRODUCT_NAME_LABEL = "Product:";
	public static final String VERSION_LABEL = "Version:";
	public static final String LICENSE_TYPE_LABEL = "License type:";
	public static final String EXPIRY_DATE_LABEL = "Expiry date:";
	public static final String COPIES_LABEL = "Copies:";
	/**
	 * These two are values shown for the license type, not labels.
	 */
	public static final String TRIAL_LICENSE_TYPE = "Trial";
	public static final String FULL_LICENSE_TYPE = "Full";
}

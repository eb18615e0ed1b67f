/*
 * Holds the values of a form and guards its submit with a page token. onload stores a token
 * through savePageToken. submit throws PageTokenDifferenceException unless isValidPageToken
 * accepts the posted token, so the page must have been loaded in the same session first. A passing
 * submit copies phone, sin, dob, licence and secret into the map bean "submitted" and redirects to
 * index.xhtml.
 */
package ca.on.gov.edu.example;

import ca.on.gov.edu.common.exception.PageTokenDifferenceException;
import ca.on.gov.edu.common.managedbean.AbstractManagedBean;
import ca.on.gov.edu.common.util.SpringApplicationContext;

import java.util.Date;
import java.util.Map;

/**
 * The landing page's form: its token is saved on each GET (on-load rule) and checked on submit;
 * the submitted values go to the flash-scoped bean "submitted" for the page after the redirect.
 */
public class IndexBean extends AbstractManagedBean {

	private String phone;
	private String sin;
	private Date dob;
	private String licence;
	private String secret;
	private String name;
	private String remarks;

	@Override
	public String onload() {
		savePageToken();
		return OUTCOME_NAME_SUCCESS;
	}

	@SuppressWarnings("unchecked")
	public String submit() {
		if (!isValidPageToken()) {
			throw new PageTokenDifferenceException();
		}
		// The unchecked cast needs "submitted" to be declared as a Map; a bean of any other type
		// fails here with ClassCastException.
		Map<String, Object> submitted = (Map<String, Object>) SpringApplicationContext.getBean("submitted");
		submitted.put("phone", phone);
		submitted.put("sin", sin);
		submitted.put("dob", dob);
		submitted.put("licence", licence);
		submitted.put("secret", secret);
		// faces-redirect=true makes JSF answer with a redirect, so refreshing the next page
		// repeats a GET rather than the post.
		return "/index.xhtml?faces-redirect=true";
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSin() {
		return sin;
	}

	public void setSin(String sin) {
		this.sin = sin;
	}

	public Date getDob() {
		return dob;
	}

	public void setDob(Date dob) {
		this.dob = dob;
	}

	public String getLicence() {
		return licence;
	}

	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}

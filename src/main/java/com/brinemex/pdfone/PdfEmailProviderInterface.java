package com.brinemex.pdfone;

import java.io.InputStream;
import java.util.Date;

public interface PdfEmailProviderInterface {

	/////////// --- E-mail settings getters and setters

	/**
	 * Set the e-mail body.
	 * 
	 * @param body
	 *            - e-mail body
	 */
	public void setBody(String body) ;

	/**
	 * Get the e-mail body.
	 * 
	 * @return - e-mail body.
	 */
	public String getBody() ;

	/**
	 * Set the e-mail body together with its encoding and format.
	 * 
	 * @param body
	 *            - e-mail body
	 * @param encodingName
	 *            - e-mail body encoding
	 * @param isHTML
	 *            - If <b>true</b> then the body is set to be in HTML format.<br>
	 *            If <b>false</b> then the body is set to be in plain text format.
	 */
	public void setBody(String body, String encodingName, boolean isHTML) ;

	/**
	 * Add attachment to e-mail.
	 * 
	 * @param fileName
	 *            - path to file being attached.
	 * @param displayName
	 *            - name by which the attached file shows up in the e-mail.
	 */
	public void addAttachment(String fileName, String displayName) ;

	/**
	 * Add attachment to e-mail.
	 * 
	 * @param stream
	 *            - input stream from which data to attach can be read.
	 * @param displayName
	 *            - name by which the attached file shows up in the e-mail.
	 * @param mimeType
	 *            - MIME type of attachment stream
	 */
	public void addAttachment(InputStream stream, String displayName, String mimeType) ;

	/**
	 * Add attachment to e-mail.
	 * 
	 * @param buffer
	 *            - data of the file being attached.
	 * @param displayName
	 *            - name by which the attached file shows up in the e-mail.
	 * @param mimeType
	 *            - MIME type of attachment data
	 */
	public void addAttachment(byte[] buffer, String displayName, String mimeType) ;

	/**
	 * Add recipient to e-mail.
	 * 
	 * @param toCcBcc
	 *            - whether the address is set as the "To", "Cc", or "Bcc"
	 *            recipient.
	 * @param recipient
	 *            - recipient's e-mail address
	 */
	public void addRecipient(int toCcBcc, String recipient) ;

	/**
	 * Add recipients to e-mail.
	 * 
	 * @param toCcBcc
	 *            - whether the address is set as the "To", "Cc", or "Bcc"
	 *            recipient.
	 * @param recipients
	 *            - recipients' e-mail addresses
	 */
	public void addRecipients(int toCcBcc, String recipients[]) ;

	/**
	 * Constructs and sends the e-mail.
	 * 
	 * @throws PdfEmailException
	 *             Thrown when there is a problem sending email.
	 */
	public void sendEmail() throws PdfEmailException;

	/**
	 * Set "From" address
	 * 
	 * @param from
	 *            - e-mail address
	 */
	public void setFromAddress(String from) ;

	/**
	 * Get "From" address
	 * 
	 * @return e-mail address
	 */
	public String getFromAddress() ;

	/**
	 * Set name in "From"
	 * 
	 * @param fromName
	 *            - name
	 */
	public void setFromName(String fromName) ;

	/**
	 * Get name in "From"
	 * 
	 * @return name
	 */
	public String getFromName() ;

	/**
	 * Set name of the user to access e-mail
	 * 
	 * @param userName
	 *            - user name
	 */
	public void setUserName(String userName) ;

	/**
	 * Get name of user to access e-mail
	 * 
	 * @return user name
	 */
	public String getUserName() ;

	/**
	 * Set password to access e-mail
	 * 
	 * @param password
	 *            - password
	 */
	public void setPassword(String password) ;

	/**
	 * Get password to access e-mail
	 * 
	 * @return password
	 */
	public String getPassword() ;

	/**
	 * Set the e-mail host
	 * 
	 * @param host
	 *            - address of e-mail host
	 */
	public void setHost(String host) ;

	/**
	 * Get the e-mail host
	 * 
	 * @return host - address of e-mail host
	 */
	public String getHost() ;

	/**
	 * Set the e-mail host port
	 * 
	 * @param port
	 *            - e-mail host port
	 */
	public void setPortNumber(int port) ;

	/**
	 * Get the e-mail host port
	 * 
	 * @return port - e-mail host port number
	 */
	public int getPortNumber() ;

	/**
	 * Set e-mail subject
	 * 
	 * @param subject
	 *            - e-mail subject
	 */
	public void setSubject(String subject) ;

	/**
	 * Get e-mail subject
	 * 
	 * @return subject - e-mail subject
	 */
	public String getSubject() ;

	/**
	 * Set e-mail body encoding
	 * 
	 * @param encoding
	 *            - e-mail body encoding
	 */
	public void setBodyEncoding(String encoding);

	/**
	 * Get e-mail body encoding
	 * 
	 * @return bodyEncoding - e-mail body encoding
	 */
	public String getBodyEncoding();

	/**
	 * Enable or disable debugging information.
	 * 
	 * @param debugEnabled
	 *            - <code>true</code> or <code>false</code>
	 */
	public void setDebugEnabled(boolean debugEnabled) ;

	/**
	 * Whether debugging is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise.
	 */
	public boolean isDebugEnabled() ;

	/**
	 * Whether Start TLS encryption is to be used to connect to the server.
	 * 
	 * @param startTLSEnabled
	 *            - <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public void setStartTLSEnabled(boolean startTLSEnabled) ;

	/**
	 * Get whether Start TLS is enabled.
	 * 
	 * @return <CODE>true</CODE> if enabled, <CODE>false</CODE> otherwise
	 */
	public boolean isStartTLSEnabled() ;

	/**
	 * Whether SSL is to be used to connect to the server.
	 * 
	 * @param sslEnabled
	 *            - <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public void setSSLEnabled(boolean sslEnabled) ;

	/**
	 * Whether SSL is enabled.
	 * 
	 * @return <CODE>true</CODE> if enabled, <CODE>false</CODE> otherwise
	 */
	public boolean isSSLEnabled() ;

	/**
	 * Whether the client software is to check the server certificate matches
	 * the DNS name of the email server.
	 * 
	 * @param sslCheckServerIdentity
	 *            - <CODE>true</CODE> or <CODE>false</CODE>
	 */
	public void setSSLCheckServerIdentity(boolean sslCheckServerIdentity) ;

	/**
	 * Whether the client software checks the server certificate matches the
	 * DNS name of the email server.
	 * 
	 * @return <CODE>true</CODE> if enabled, <CODE>false</CODE> otherwise
	 */
	public boolean isSSLCheckServerIdentity() ;

	/**
	 * Set send date/time stamp of the e-mail
	 * 
	 * @param sent
	 *            - send date/time stamp
	 */
	public void setSentDate(Date sent) ;

	/**
	 * Get send date/time stamp of the e-mail
	 * 
	 * @return send date/time stamp
	 */
	public Date getSentDate() ;

	/**
	 * Set whether the e-mail body is HTML
	 * 
	 * @param bodyHTML
	 *            - <code>true</code> if HTML, <code>false</code> otherwise
	 */
	public void setBodyHTML(boolean bodyHTML) ;

	/**
	 * Whether the e-mail body is HTML
	 * 
	 * @return <code>true</code> if HTML, <code>false</code> otherwise
	 */
	public boolean isBodyHTML() ;

	/**
	 * Set the e-mail to be sent with authentication
	 * 
	 * @param isAuthenticationRequired
	 *            - <code>true</code> or <code>false</code>
	 */
	public void setAuthenticationRequired(boolean isAuthenticationRequired) ;

	/**
	 * Whether the e-mail is set to be sent with authentication
	 * 
	 * @return <code>true</code> if authentication required, <code>false</code> otherwise
	 */
	public boolean isAuthenticationRequired() ;

	/**
	 * Set the e-mail replyTo
	 * 
	 * @param replyTo
	 *            - e-mail replyTo
	 */
	public void setReplyTo(String replyTo) ;

	/**
	 * Get the e-mail replyTo
	 * 
	 * @return replyTo - the e-mail replyTo
	 */
	public String getReplyTo() ;

	/////////// --- End: E-mail settings getters and setters

}

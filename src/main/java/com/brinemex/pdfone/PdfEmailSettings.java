package com.brinemex.pdfone;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

/**
 * <p>
 *     Provides a set of settings required to send out emails
 *     using an SMTP server. Presets are available for
 *     SMTP service providers like Gmail, Hotmail (MSN) and Yahoo.
 *     The actual sending is delegated to a {@link PdfEmailProviderInterface}
 *     implementation, whose jar file(s) need to be on the class path.
 * </p>
 *
 */
public class PdfEmailSettings {
    private PdfEmailProviderInterface provider;
    private static Class providerImplClass;
    static Class providerInterfaceClass;
    private static String providerClassName;
    static Class settingsClass;

    /**
     * Constant to identify Gmail.
     */
    public static final int EMAIL_SETTINGS_TYPE_GMAIL = 1;
    /**
     * Constant to identify Hotmail (or MSN).
     */
    public static final int EMAIL_SETTINGS_TYPE_HOTMAIL = 2;
    /**
     * Constant to identify Yahoo.
     */
    public static final int EMAIL_SETTINGS_TYPE_YAHOO = 3;

    /**
     * Constant to represent TO recipient.
     */
    public static final int RECIPIENT_TYPE_TO = 0;
    /**
     * Constant to represent CC recipient.
     */
    public static final int RECIPIENT_TYPE_CC = 1;
    /**
     * Constant to represent BCC recipient.
     */
    public static final int RECIPIENT_TYPE_BCC = 2;

    // Finds the first non-interface class listed in a class-path resource
    // that implements the provider interface.
    static {
        InputStream stream = null;
        try {
            String resourceName = PdfCell.h("");
            stream = PdfEmailSettings.class
                    .getClassLoader().getResourceAsStream(resourceName);
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        Class candidate = Class.forName(line);
                        if (!candidate.isInterface()
                                && PdfEmailProviderInterface.class.isAssignableFrom(candidate)) {
                            providerClassName = line;
                            providerImplClass = Class.forName(line)
                                    .asSubclass(PdfEmailProviderInterface.class);
                            break;
                        }
                    } catch (Throwable ignored) {
                        // unusable entry, try the next one
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Tries to set the settings for various services.
     * Hotmail uses StartTLS instead of SSL, so SSL is not enabled for it.
     *
     * @param emailSettingsType type of supported email settings (Hotmail/Gmail/yahoo)
     * @throws PdfEmailException Exception thrown when setting the email settings
     */
    PdfEmailSettings(int emailSettingsType) throws PdfEmailException {
        this();
        switch (emailSettingsType) {
            case EMAIL_SETTINGS_TYPE_GMAIL:
                while (true) {
                    if (0 == 0) {
                        setHost("");
                        setPortNumber(465);
                        setSSLEnabled(true);
                        setAuthenticationRequired(true);
                        return;
                    }
                }

            case EMAIL_SETTINGS_TYPE_HOTMAIL:
                setHost("");
                setPortNumber(25);
                setSSLEnabled(false);
                setStartTLSEnabled(true);
                setAuthenticationRequired(true);
                return;

            case EMAIL_SETTINGS_TYPE_YAHOO:
                setHost("");
                setPortNumber(465);
                setSSLEnabled(true);
                setAuthenticationRequired(true);
                return;

            default:
                throw new PdfEmailException(PdfMessages.getString(HuffmanTable.h("")));
        }
    }

    /**
     * Creates settings backed by a new instance of the email provider
     * implementation found on the class path.
     *
     * @throws PdfEmailException Exception thrown when no provider can be created.
     */
    PdfEmailSettings() throws PdfEmailException {
        if (providerImplClass != null) {
            try {
                provider = (PdfEmailProviderInterface) providerImplClass.newInstance();
            } catch (Throwable e) {
                if (providerClassName != null && providerClassName.indexOf(PdfCell.h(""))!= -1) {
                    throw new PdfEmailException(PdfMessages.getString(HuffmanTable.h("")), e);
                } else {
                    throw new PdfEmailException(PdfMessages.getString(PdfCell.h("")));
                }
            }
        } else {
            if (providerClassName != null && providerClassName.indexOf(HuffmanTable.h(""))!= -1) {
                throw new PdfEmailException(PdfMessages.getString(PdfCell.h("")));
            } else {
                throw new PdfEmailException(PdfMessages.getString(HuffmanTable.h("")));
            }
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Tries to apply the settings for various services.
     * Hotmail uses StartTLS instead of SSL, so SSL is not enabled for it.
     *
     * @param emailSettingsType type of supported email settings (currently for Hotmail,
     *                          Gmail and yahoo are supported)
     *
     * @throws PdfEmailException Exception thrown when setting the email settings
     */
    public void applyEmailSettingsType(int emailSettingsType) throws PdfEmailException {
        switch (emailSettingsType) {
            case EMAIL_SETTINGS_TYPE_GMAIL:
                while (true) {
                    if (0 == 0) {
                        setHost("");
                        setPortNumber(465);
                        setSSLEnabled(true);
                        setAuthenticationRequired(true);
                        return;
                    }
                }

            case EMAIL_SETTINGS_TYPE_HOTMAIL:
                setHost("");
                setPortNumber(25);
                setSSLEnabled(false);
                setStartTLSEnabled(true);
                setAuthenticationRequired(true);
                return;

            case EMAIL_SETTINGS_TYPE_YAHOO:
                setHost("");
                setPortNumber(465);
                setSSLEnabled(true);
                setAuthenticationRequired(true);
                return;

            default:
                throw new PdfEmailException(PdfMessages.getString(PdfCell.h("")));
        }
    }

    /**
     * Gets the <code>PdfEmailProviderInterface</code> implementation.
     *
     * @return the email provider implementation
     */
    public PdfEmailProviderInterface getEmailProvider(){
        return provider;
    }

    /**
     * Sets the <code>PdfEmailProviderInterface</code> implementation.
     *
     * @param emailProvider The custom or pre-defined email provider.
     *
     * @throws PdfEmailException Exception thrown when setting the email provider.
     */
    public void setEmailProvider(PdfEmailProviderInterface emailProvider) throws PdfEmailException {
        if (emailProvider != null) {
            provider = emailProvider;
        } else {
            throw new PdfEmailException(PdfMessages.getString(HuffmanTable.h("")));
        }
    }

    /**
     * Sets flag to indicate whether server identity should be checked
     * when TLS is enabled.
     *
     * @param emailSSLCheckServerIdentity boolean flag to disable or enable
     */
    public void setSSLCheckServerIdentity(boolean emailSSLCheckServerIdentity) {
        provider.setSSLCheckServerIdentity(emailSSLCheckServerIdentity);
    }

    /**
     * Gets a boolean flag to indicate whether server
     * connection identity should be checked when TLS is used.
     *
     * @return whether to enable or disable checking server identity
     */
    public boolean isSSLCheckServerIdentity() {
        return provider.isSSLCheckServerIdentity();
    }

    /**
     * Turns on or off debugging for the class.
     *
     * @param emailDebugEnabled debug flag
     */
    public void setDebugEnable(boolean emailDebugEnabled) {
        provider.setDebugEnabled(emailDebugEnabled);
    }

    /**
     * Gets the boolean flag indicating whether the debug trace is enabled.
     *
     * @return a boolean flag
     */
    public boolean isDebugEnabled() {
        return provider.isDebugEnabled();
    }

    /**
     * Used to set the server to which the email is to be sent.
     * The property can also be checked via {@link PdfEmailSettings#getHost()}
     *
     * @param emailhost name of the smtp server
     */
    public void setHost(String emailhost) {
        provider.setHost(emailhost);
    }

    /**
     * Gets host name.
     *
     * @return the host name
     */
    public String getHost(){
        return provider.getHost();
    }

    /**
     * Sets a flag to indicate whether SSL is enabled.
     * The standard port number for SSL is 465
     * The property can also be checked via {@link PdfEmailSettings#isSSLEnabled()}
     *
     * @param flg a boolean flag to indicate that SSL is enabled
     */
    public void setSSLEnabled(boolean flg) {
        provider.setSSLEnabled(flg);
    }

    /**
     * Gets a boolean flag to indicate whether SSL is enabled.
     *
     * @return a boolean flag the SSL enabled setting
     */
    public boolean isSSLEnabled() {
        return provider.isSSLEnabled();
    }

    /**
     * Sets a flag to indicate whether StartTLS is enabled.
     * The standard port number for StartTLS is 25.
     * The property can also be checked via {@link PdfEmailSettings#isStartTLSEnabled()}
     *
     * @param flg the start tls enabled setting
     */
    public void setStartTLSEnabled(boolean flg) {
        provider.setStartTLSEnabled(flg);
    }

    /**
     * Gets a boolean flag to indicate whether StartTLS is enabled.
     *
     * @return a boolean flag the StartTLS enabled setting
     */
    public boolean isStartTLSEnabled(){
        return provider.isStartTLSEnabled();
    }

    /**
     * Used to set username for authentication on the smtp server.
     * The property can also be checked via {@link PdfEmailSettings#getUserName()}
     *
     * @param userName name for authentication on the smtp server.
     */
    public void setUserName(String userName) {
        provider.setUserName(userName);
    }

    /**
     * Gets the username.
     *
     * @return the username
     */
    public String getUserName() {
        return provider.getUserName();
    }

    /**
     * Used to set the password for authentication on the smtp server.
     * The property can also be checked via {@link PdfEmailSettings#getPassword()}
     *
     * @param password The password for authentication on the smtp server.
     */
    public void setPassword(String password) {
        provider.setPassword(password);
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return provider.getPassword();
    }

    /**
     * Used to set the port number of the smtp server.
     * The property can also be checked via {@link PdfEmailSettings#getPortNumber()}
     *
     * @param portNumberToBeApplied the port number
     */
    public void setPortNumber(int portNumberToBeApplied) {
        provider.setPortNumber(portNumberToBeApplied);
    }

    /**
     * Gets the port number.
     *
     * @return the port number
     */
    public int getPortNumber() {
        return provider.getPortNumber();
    }

    /**
     * Sets the flag indicating whether authentication is required.
     *
     * @param flg a boolean flag to indicate that authentication is required
     */
    public void setAuthenticationRequired(boolean flg) {
        provider.setAuthenticationRequired(flg);
    }

    /**
     * Gets if authentication is required.
     *
     * @return the boolean flag set or not set
     */
    public boolean isAuthenticationRequired() {
        return provider.isAuthenticationRequired();
    }

    /**
     * Sets the boolean flag to indicate if the body of the
     * email message is to sent as HTML or not.
     * The property can also be checked via {@link PdfEmailSettings#isBodyHTML()}
     *
     * @param isBodyHTML a boolean flag to indicate whether the body
     *                   contains HTML or not
     */
    public void setBodyHTML(boolean isBodyHTML) {
        provider.setBodyHTML(isBodyHTML);
    }

    /**
     * Gets the boolean flag indicating whether the body is HTML (true) or not (false).
     *
     * @return a boolean flag indicating whether the body is HTML
     */
    public boolean isBodyHTML() {
        return provider.isBodyHTML();
    }

    /**
     * To add a file as an attachment to the message.
     *
     * @param fileName name of the file to be attached
     * @param displayName name which will show up as the file name on the
     *                    attachment
     */
    public void addAttachment(String fileName, String displayName) {
        provider.addAttachment(fileName, displayName);
    }

    /**
     * To add a byte array representation of a file to be attached.
     *
     * @param buffer name of the array to be attached
     * @param mimeType mime type to be applied
     * @param displayName what to display (as a file name)
     */
    public void addAttachment(byte[] buffer, String mimeType, String displayName) {
        provider.addAttachment(buffer, displayName, mimeType);
    }

    /**
     * To add an input stream representation of a file to be attached.
     *
     * @param is input stream
     * @param mimeType mime type to be applied
     * @param displayName what to display (as a file name)
     */
    public void addAttachment(InputStream is, String mimeType, String displayName) {
        provider.addAttachment(is, displayName, mimeType);
    }

    /**
     * To add an address as one of the recipients of the email.
     *
     * @param recipientType type of the recipient
     * @param recipientEmailAddress email address of the recipient
     *
     * @see PdfEmailSettings#RECIPIENT_TYPE_BCC
     * @see PdfEmailSettings#RECIPIENT_TYPE_CC
     * @see PdfEmailSettings#RECIPIENT_TYPE_TO
     */
    public void addRecipient(int recipientType, String recipientEmailAddress) {
        provider.addRecipient(recipientType, recipientEmailAddress);
    }

    /**
     * To add email addresses as the recipients for the message,
     * based on the recipient type.
     *
     * @param recipientType  type of the recipient
     * @param recipientEmails emails of the recipients
     *
     * @see PdfEmailSettings#RECIPIENT_TYPE_BCC
     * @see PdfEmailSettings#RECIPIENT_TYPE_CC
     * @see PdfEmailSettings#RECIPIENT_TYPE_TO
     */
    public void addRecipients(int recipientType, String[] recipientEmails) {
        provider.addRecipients(recipientType, recipientEmails);
    }

    /**
     * Sets the email body string.
     *
     * @param emailBodyText email body text for the message
     */
    public void setBody(String emailBodyText) {
        provider.setBody(emailBodyText);
    }

    /**
     * Gets the email body text.
     *
     * @return email body text
     */
    public String getBody() {
        return provider.getBody();
    }

    /**
     * Sets the email's body text, its character set and
     * whether it is HTML.
     *
     * @param body email's body text
     * @param charset email's body character set
     * @param isHTML whether the body is HTML
     */
    public void setBody(String body, String charset, boolean isHTML) {
        provider.setBody(body, charset, isHTML);
    }

    /**
     * Sets the email's body text encoding.
     *
     * @param bodyMimeType email's body encoding string
     */
    public void setBodyEncoding(String bodyMimeType) {
        provider.setBodyEncoding(bodyMimeType);
    }

    public String getBodyEncoding() {
        return provider.getBodyEncoding();
    }

    /**
     * Sets the contents of the REPLY-TO email header field.
     *
     * @param emailAddress email address
     */
    public void setReplyTo(String emailAddress) {
        provider.setReplyTo(emailAddress);
    }

    /**
     * Gets the contents of the REPLY-TO email header field.
     *
     * @return contents of the REPLY-TO email header field
     */
    public String getReplyTo() {
        return provider.getReplyTo();
    }

    /**
     * Sets when the message is sent.
     *
     * @param emailSentDate date when the message is sent
     */
    public void setSentDate(Date emailSentDate) {
        provider.setSentDate(emailSentDate);
    }

    /**
     * Indicates when the message was sent.
     *
     * @return date when the message was sent
     */
    public Date getSentDate() {
        return provider.getSentDate();
    }

    /**
     * Optional string (plain text) for the subject field
     * in the email message.
     * The property can also be checked via {@link PdfEmailSettings#getSubject()}
     *
     * @param emailSubjectText subject for the email to be sent
     */
    public void setSubject(String emailSubjectText) {
        provider.setSubject(emailSubjectText);
    }

    /**
     * Gets the email's subject string.
     *
     * @return  email's subject
     */
    public String getSubject() {
        return provider.getSubject();
    }

    /**
     * To set the email from name.
     * The property can also be checked via {@link PdfEmailSettings#getFromName()}
     *
     * @param emailFromName name of the sender
     */
    public void setFromName(String emailFromName) {
        provider.setFromName(emailFromName);
    }

    /**
     * Gets the email's sender name.
     *
     * @return  email's sender's name
     */
    public String getFromName() {
        return provider.getFromName();
    }

    /**
     * Optional string for the full email address
     * of the sender.
     * The property can also be checked via {@link PdfEmailSettings#getFromAddress()}
     *
     * @param emailFromAddress The email address of who the message is from.
     */
    public void setFromAddress(String emailFromAddress) {
        provider.setFromAddress(emailFromAddress);
    }

    /**
     * Gets the email's sender's email address.
     *
     * @return  email's sender's address
     */
    public String getFromAddress() {
        return provider.getFromAddress();
    }

    /**
     * Email send method.
     *
     * @throws PdfEmailException Exception thrown when sending the email
     */
    void sendEmail() throws PdfEmailException {
        provider.sendEmail();
    }
}

/*
 * Sends one plain-text email over SMTP from a MailConfig. send builds a session from the host and
 * auth flag and uses the username as both login and sender address. It converts each recipient
 * string to an address, wraps the text in a single-part multipart body and hands the message to
 * Transport. MailConfig is a mutable holder filled through setters before the call. Address
 * parsing and delivery failures surface as MessagingException.
 */
package com.veldanix.jmb.utils.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailSender {

    public static void send(MailConfig mailConfig) throws MessagingException {

        Properties props = new Properties();
        props.put("mail.smtp.host", mailConfig.getHost());
        // Stored as the string "true" or "false"; JavaMail only calls the authenticator when it is
        // "true". No port is set, so the SMTP default port applies.
        props.put("mail.smtp.auth", String.valueOf(mailConfig.isAuth()));

        Authenticator auth = new Authenticator() {
            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                // Credentials are read from the config when the session asks, so both must be set
                // when auth is on.
                return new PasswordAuthentication(mailConfig.getUsername(), mailConfig.getPassword());
            }
        };

        // getInstance builds a new session on each call, so each send uses its own host and account.
        Session mailSession = Session.getInstance(props, auth);

        //设置消息
        MimeMessage message = new MimeMessage(mailSession);
        // The username must also parse as an email address, since it becomes the From header.
        message.setFrom(new InternetAddress(mailConfig.getUsername()));

        //收件人
        InternetAddress[] InternetAddressTo = new InternetAddress[mailConfig.getRecipients().length];
        // A null recipients array throws NullPointerException here; an entry that fails to parse
        // throws AddressException, a MessagingException, before anything is sent.
        for (int i = 0; i < mailConfig.getRecipients().length; i++) {
            InternetAddressTo[i] = new InternetAddress(mailConfig.getRecipients()[i]);
        }
        message.setRecipients(Message.RecipientType.TO, InternetAddressTo);

        // 设置消息的发送时间
        Date sentDate = new Date();

        //邮件内容
        message.setSubject(mailConfig.getSubject());

        // One text part inside a multipart; setText without a charset encodes non-ASCII text in
        // the platform default charset.
        Multipart multipart = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText(mailConfig.getContent());
        multipart.addBodyPart(body);

        // Put the content in the message
        message.setContent(multipart);

        message.setSentDate(sentDate);
        // Transport.send connects, sends to this explicit array, which matches the TO header, and
        // closes for this single message.
        Transport.send(message, InternetAddressTo);

    }


    /**
     * Values are stored by reference, so changing the caller's recipients array after
     * setRecipients also changes who a later send reaches.
     */
    public static class MailConfig {

        private String host;
        private String username;
        private String password;
        private String[] recipients;
        private String subject;
        private String content;
        private boolean auth;


        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String[] getRecipients() {
            return recipients;
        }

        public void setRecipients(String[] recipients) {
            this.recipients = recipients;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isAuth() {
            return auth;
        }

        public void setAuth(boolean auth) {
            this.auth = auth;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }
}

/*
 * Abstract base holding the SMTP settings, login, subject and content, plus the to/cc/bcc,
 * related-file and attachment lists that callers fill before calling send or save. Both send and
 * save build a fresh Session from the current fields. They then build a MimeMessage filled with
 * the sender, recipients, subject, the subclass's body from buildContent, and the date. send needs
 * at least one recipient and logs in over SMTP, while save writes the same MIME message to a file.
 * Setters only change fields, so changes take effect on the next send or save.
 */
package abu.mail;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 邮件抽象基类，邮件内容由子类生成
 *
 */
abstract class RandooMail {

	RandooMail(String smtpHost,String user,String password,String subject,String content,String... toList) {
		this(smtpHost, 25, user, password, subject, content, toList);
	}
	
	RandooMail(String smtpHost,int smtpPort,String user,String password,String subject,String content,String... toList) {
		this.smtpHost=smtpHost;
		// The port is stored as a string because it goes straight into the session Properties.
		this.smtpPort=String.valueOf(smtpPort);
		this.user=user;
		this.password=password;
		// The sender is copied from user only here, so a later setUser changes the login but not
		// the From address.
		this.from=user;
		this.subject=subject;
		this.content=content;
		// Initial recipients go first, and later addTo calls append after them.
		for (String to:toList) {
			this.toList.add(to);
		}
	}
	
	/**
	 * 生成邮件内容, 本方法为抽象方法，由子类实现
	 * @param message
	 * @throws Exception
	 */
	abstract protected void buildContent(Message message) throws Exception;
	
	/**
	 * 保存邮件
	 * @param destFile
	 * @throws Exception
	 */
	public void save(String destFile) throws Exception {
		// Unlike send, save does not check for recipients, so a message with none can still be
		// written.
		Session session=createSession();
		Message message=createMessage(session);
		
		OutputStream out=new FileOutputStream(destFile);
		message.writeTo(out);
		out.flush();
		out.close();
	}
	
	/**
	 * 发送邮件
	 * @throws Exception
	 */
	public void send() throws Exception{
		// If all three lists are empty, send fails before opening any connection.
		if (toList.size()==0&&ccList.size()==0&&bccList.size()==0) {
			throw new Exception("该邮件无收件人，不发送");
		}
		
		Session session=createSession();
		Message message=createMessage(session);
		
		Transport transport=session.getTransport("smtp");
		// Only the host is passed here; the port comes from the mail.smtp.port property set in
		// createSession.
		transport.connect(smtpHost, user, password);
		// Recipients are read back from the message, so To, Cc and Bcc addresses all receive it.
		transport.sendMessage(message,message.getAllRecipients());
		transport.close();
	}
	
	/**
	 * 创建Session
	 */
	private Session createSession() {
		Properties props=new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", smtpHost);
		props.setProperty("mail.smtp.port", smtpPort);
		props.put("mail.smtp.auth", "true");
		if (sslMode) {
			// useSslMode only sets a flag and leaves the port unchanged, so the port must be one
			// that speaks TLS from the first byte. Setting fallback to false stops a retry over a
			// plain socket.
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");     
			props.setProperty("mail.smtp.socketFactory.fallback", "false");     
			props.setProperty("mail.smtp.socketFactory.port", smtpPort) ; 
		}
		// Each mail gets a session of its own properties, so its host and port are the ones used.
		Session session=Session.getInstance(props);
		if (debugMode) {
			session.setDebug(true);
		}
		
		return session;
	}
	
	/**
	 * 创建邮件消息
	 * @throws Exception
	 */
	private Message createMessage(Session session) throws Exception {
		Message message=new MimeMessage(session);
		// The cast holds because the message was just created as a MimeMessage.
		fillMessage((MimeMessage)message);
		
		return message;
	}
	
	/**
	 * 填充消息信息
	 * @param message
	 * @throws Exception
	 */
	private void fillMessage(MimeMessage message) throws Exception{
		String name=getLocalPart(from);
		message.setFrom(new InternetAddress(from,name,"UTF-8"));
		for (String to:toList) {
			name=getLocalPart(to);
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to,name,"UTF-8"));
		}
		for (String cc:ccList) {
			name=getLocalPart(cc);
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(cc,name,"UTF-8"));
		}
		for (String bcc:bccList) {
			name=getLocalPart(bcc);
			message.addRecipient(Message.RecipientType.BCC, new InternetAddress(bcc,name,"UTF-8"));
		}
		// The subject and address names are always UTF-8; the charset field only affects the body
		// set by subclasses.
		message.setSubject(subject,"UTF-8");
		// buildContent runs after the headers are set. saveChanges must come last so the headers
		// are updated from the finished body.
		buildContent(message);
		message.setSentDate(new Date());
		message.saveChanges();
	}
	
	/**
	 * 使用SSL模式
	 */
	public void useSslMode() {
		sslMode=true;
	}
	public boolean getSslMode() {
		return sslMode;
	}
	
	/**
	 * 使用调试模式
	 */
	public void useDebugMode() {
		debugMode=true;
	}
	public boolean getDebugMode() {
		return debugMode;
	}
	
	/**
	 * 增加收件人
	 * @param to
	 */
	public void addTo(String to) {
		toList.add(to);
	}
	public void addTo(String... toList) {
		// A single String argument resolves to addTo(String), while several strings or an array
		// come here.
		this.toList.addAll(Arrays.asList(toList));
	}
	public void addCc(String cc) {
		ccList.add(cc);
	}
	public void addCc(String... ccList) {
		this.ccList.addAll(Arrays.asList(ccList));
	}
	public void addBcc(String bcc) {
		bccList.add(bcc);
	}
	public void addBcc(String... bccList) {
		this.bccList.addAll(Arrays.asList(bccList));
	}
	
	/**
	 * 增加相关文件
	 * @param cid
	 * @param relatedFile
	 */
	public void addRelated(String cid,String relatedFile) {
		// Only MultiMail reads relatedList and annexList; HtmlMail and TextMail ignore them.
		relatedList.add(new Related(cid,relatedFile));
	}
	
	/**
	 * 增加附件, 并指定附件名称
	 * @param annexName
	 * @param annexFile
	 */
	public void addAnnex(String annexName,String annexFile) {
		annexList.add(new Annex(annexName,annexFile));
	}
	
	/**
	 * 增加附件，附件名称即为文件名
	 * @param annexFile
	 */
	public void addAnnex(String annexFile) {
		annexList.add(new Annex(annexFile));
	}
	
	/**
	 * 设置SMTP服务器
	 * @param host
	 */
	public void setSmtpHost(String host) {
		smtpHost=host;
	}
	
	/**
	 * 获得SMTP服务器
	 */
	public String getSmtpHost() {
		return smtpHost;
	}
	
	/**
	 * 设置SMTP服务器端口
	 * @param port
	 */
	public void setSmtpPort(String port) {
		smtpPort=port;
	}
	
	/**
	 * 获得SMTP服务器端口
	 */
	public String getSmtpPort() {
		return smtpPort;
	}
	
	/**
	 * 设置用户名
	 * @param user
	 */
	public void setUser(String user) {
		this.user=user;
	}
	
	/**
	 * 获得用户名
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * 设置密码
	 * @param password
	 */
	public void setPassword(String password) {
		this.password=password;
	}
	
	/**
	 * 获得密码
	 */
	public String getPassword() {
		return password;
	}
	
	public String getFrom() {
		return from;
	}
	
	/**
	 * 设置标题
	 * @param subject
	 */
	public void setSubject(String subject) {
		this.subject=subject;
	}
	
	/**
	 * 获得标题
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * 获得目标地址列表
	 */
	public List<String> getToList(){
		// This returns the live list, so a caller's edits change who receives the next send.
		return toList;
	}
	public List<String> getCcList(){
		return ccList;
	}
	public List<String> getBccList(){
		return bccList;
	}
	
	public void setCharset(String charset) {
		this.charset=charset;
	}
	public String getCharset() {
		return charset;
	}
	
	/**
	 * 得到本地部分
	 * @param mailAddress
	 */
	private static String getLocalPart(String mailAddress) {
		// A null address gives an empty name, and an address without '@' is returned whole.
		if (mailAddress==null) {
			return "";
		}
		
		int index=mailAddress.indexOf("@");
		if (index>=0) {
			mailAddress=mailAddress.substring(0,index);
		}
		
		return mailAddress;
	}
	
	/**
	 * 相关件
	 *
	 */
	protected class Related {
		protected String cid;
		protected String file;
		
		public Related(String cid,String relatedFile) {
			this.cid=cid;
			this.file=relatedFile;
		}
	}
	
	/**
	 * 附件
	 *
	 */
	protected class Annex {
		protected String name;
		protected String file;

		public Annex(String annexFile) {
			// The name is left null here, so MultiMail falls back to the file's own name.
			this.file=annexFile.trim();
		}
		
		public Annex(String annexName, String annexFile) {
			this.name=annexName.trim();
			this.file=annexFile.trim();
		}
	}
	
	/**
	 * Only the subclasses' body content type uses this charset.
	 */
	protected String charset="UTF-8";
	
	protected String smtpHost;
	protected String smtpPort="25";
	
	protected boolean sslMode;
	protected boolean debugMode;
	
	/**
	 * 发邮件的用户名和密码
	 */
	protected String user;
	protected String password;
	protected String from;
	
	/**
	 * 邮件标题
	 */
	protected String subject;
	
	/**
	 * 邮件内容
	 */
	protected String content;
	
	/**
	 * 相关件列表
	 */
	protected List<Related> relatedList=new ArrayList<Related>();
	/**
	 * 收件人列表
	 */
	protected List<String> toList=new ArrayList<String>();
	/**
	 * 抄送列表
	 */
	protected List<String> ccList=new ArrayList<String>(); 
	/**
	 * 密送列表
	 */
	protected List<String> bccList=new ArrayList<String>(); 
	
	
	/**
	 * 附件列表
	 */
	protected List<Annex> annexList=new ArrayList<Annex>();
}

/*
 * Connects the launcher's applet procedure to CertManagerWindow. init wraps the panel in a window
 * obtained from AccessControllerMap; update switches the panel to the wide layout with new plain
 * text; showCertWindow refreshes the tabs, shows the window and maps the outcome to 0 for OK, 1
 * for cancel or 2 for an error. init must run before any other method, since they all go through
 * certWindow or window. Storage-type, password and certificate-bag queries are forwarded to the
 * panel, and getCertInfo turns a certificate field named by a tag into display text.
 */
package com.soltato.ui;

import com.soltato.accesscontroller.AccessControllerMap;
import com.soltato.applet.launcher.MagicXSignRealAppletProc;
import com.soltato.certstorage.CertBag;
import com.soltato.certstorage.pkcs11.PKCS11CertBag;
import com.soltato.jcaos.util.HexDump;
import com.soltato.jcaos.util.encoders.Base64;
import com.soltato.jcaos.x509.X509Certificate;
import com.soltato.jcaos.x509.X509GeneralName;
import com.soltato.ui.certificate.CertificateDisplay;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MagicXSignRealAppletProcImpl extends MagicXSignRealAppletProc {

	private CertManagerWindow certWindow;
	
	/**
	 * Dialog or frame created in init; it is the same object handed to certWindow as its current
	 * dialog.
	 */
	Window window;
	
	
	public void init() {
		
		try {
			if (this.getMPanel() == null) {
				throw new Exception("JDialog set is null.");
			}
			
			// The base class's panel must be a CertManagerWindow; any other type fails the cast,
			// and the exception is rethrown below.
			certWindow = (CertManagerWindow)this.getMPanel();

			final AccessControllerMap instance = AccessControllerMap.getInstance();
	    	// When modaless is true, the window is created inside doPrivileged, otherwise
	    	// directly; both branches pass the same arguments.
	    	if(modaless){
	    		AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						window = instance.getJDialog(MagicXSignRealAppletProcImpl.this.getParentFrame(), StringValueMng.getMessage("loginWindowTitle"), true);
						// The value returned by run is not used.
						return Integer.valueOf(1);
					}
				});
	    		
	    	}else{
	    		window = instance.getJDialog(MagicXSignRealAppletProcImpl.this.getParentFrame(), StringValueMng.getMessage("loginWindowTitle"), true);
	    	}
	    	
	    	// Order matters: the dialog and plain text must be set before initialize, which passes
	    	// the dialog to the tab views and picks the layout width from plainText.
	    	certWindow.setCurrentJDialog(window);
	    	certWindow.setPlainText(plainText);
	    	certWindow.initialize();
	    	// Only JFrame and JDialog are handled; any other Window type fails the JDialog cast.
	    	if (window instanceof JFrame)
	    		((JFrame) window).setContentPane(certWindow);
	    	else 
	    		((JDialog) window).setContentPane(certWindow);
	    	
	    	Rectangle rec = certWindow.getBounds();
	    	// The window takes the panel's bounds plus 8 pixels of height, so a narrow 422 x 513
	    	// panel gives a 422 x 521 window.
	    	window.setBounds(rec.x, rec.y, rec.width, rec.height +8);
			
			
		} catch (Throwable t) {
			throw MagicXSignRealAppletProcImpl.<RuntimeException>sneakyThrow(t);
		}  
		
	}

	public void update() {

	
		// Pulls the current plain text from the base class, lays the panel out in the wide form,
		// then resizes the window to match with the same 8-pixel allowance.
		certWindow.setPlainText(getPlainText());
		
		
		// Resizing is turned on here; showCertWindow turns it off again before showing the window.
		if (window instanceof JFrame)
			((JFrame) window).setResizable(true);
		else
			((JDialog) window).setResizable(true);
		
		certWindow.updateWithView();
		Rectangle rec = certWindow.getBounds();
		window.setBounds(rec.x, rec.y, rec.width, rec.height +8);

	}
	
	/**
     * <p> 인증서 창을 보여준다.
     * </p>
     *
     * @return int
     *          <ul>
     *          <li>0 리턴 : 정상</li>
     *          <li>1 리턴 : 사용자 취소</li>
     *          <li>2 리턴 : 오류</li>
     *          </ul>
     */
	public int showCertWindow() {
		// Flag 0 keeps the tabs chosen by the certTab parameter.
		return this.showCertWindow(0);
	}
	
	
	/**
	 * Runs the same refresh steps as showCertWindow without showing the window; any exception is
	 * printed and reported as 2, otherwise 0 is returned.
	 */
	public int updateCertPanel(int flag){
		int ret=0;
		try{
			try{
				if(flag==1) //cert tab flag
					certWindow.showManageCertTabPanel();
				certWindow.certTableUpdate();
				certWindow.certTabUpdate();
				certWindow.initKeyboardSec();
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}
		}catch(Exception e){
			e.printStackTrace();
			ret=2;
		}
		return ret;
	}
	
	/**
     * 인증서 창을 보여준다.
     * @param flag 1이면 인증서 관리 탭만 나오게 한다.
     * @return 1 : 사용자 취소, 0 : OK, 2 : 에러
     */
	public int showCertWindow(int flag) {
		
		int ret=0;
		try {
			try {
				// Flag 1 replaces all tabs with the management tab alone before refreshing.
				if(flag==1) //cert tab flag
					certWindow.showManageCertTabPanel();
				
				certWindow.certTableUpdate();
				certWindow.certTabUpdate();	
				// Keyboard security is started before showing; closeKeyboardSec below runs on
				// every path, including errors.
				certWindow.initKeyboardSec();
				if (window instanceof JFrame)
					((JFrame) window).setResizable(false);
				else
					((JDialog) window).setResizable(false);
				// If the window is modal, setVisible blocks until it closes, so getOkState then
				// reflects the user's choice.
				window.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
				
			}
			boolean okState = certWindow.getOkState();
			if (okState) {
				ret= 0;
			} else {
				ret= 1;
			}
		} catch (Exception e) {
			// Any exception, including one from reading the OK state, yields 2.
			ret= 2;
		}
		certWindow.closeKeyboardSec();
		return ret;
	}
	
	/**
	 * 선택 된 인증서 유형 리턴
	 * @return 0 : 로컬 저장매체, 1 : PKCS#11 저장매체
	 */
	public int getCertBagType() {
		
		
		// Because the left operand already requires getChooseState() to be true, the result is 1
		// exactly when getChooseState() is true and getStorageTokenState() is false; every other
		// combination returns 0.
		if (certWindow.getChooseState() && (!certWindow.getChooseState() || !certWindow.getStorageTokenState())) {
			//PKCS#11 Storage
			return 1;
			
		} else {
			//localStorage 
			return 0;
		}

	}
	
	public CertBag getCertBag() {
		
		return certWindow.getCertBag();
	}
	
	public PKCS11CertBag getPKCS11CertBag(){
		return certWindow.getPKCS11CertBag();
	}
	
	
	/**
	 * <p> 사용자가 입력한 패스워드를 리턴한다.
	 * </p>
	 *
	 * @return 패스워드 스트링.
	 */
	public String getPassword() {
		
		// Only type 0 returns the typed password; type 1 returns null.
		int storageType = this.getCertBagType();
		
		//localStorage 
		if (storageType == 0) {
			
			return certWindow.getPassword();
		
		}
		
		return null;
	}
	
	
	/**
     * <p> 사용자가 입력한 패스워드를 설정한다.
     * </p>
     *
     */
	public void setPassword(String pwd) 
	{
		
		// Ignored unless getCertBagType returns 0.
		int storageType = this.getCertBagType();
		
		//localStorage 
		if (storageType == 0) {
			
			certWindow.setPassword(pwd);
		}
		
	}
	
	
	public void clearKey(){

		// Only type 1 triggers pkcs11Close, which refreshes the general certificate table; its
		// failures are printed and swallowed.
		int storageType = this.getCertBagType();
		
		//PKCS#11 Storage
		if (storageType == 1) {
			try {
				certWindow.pkcs11Close();
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
		}
	}
	
	public void addWindowListener(WindowListener l) {
		
		// window is set only by init, so this call must come after it.
		window.addWindowListener(l);
	}
	
	
	/**
	 * Window 객체를 얻어온다 
	 * @return Window 객체
	 */
	public Window getJDialog() {
		return certWindow.getCurrentJDialog();
	}
	
	/**
     * 인증서 정보값을 얻어온다.
     * 
     * @param cert X509 인증서
     * @param strTag 정보 이름(ex. subjectDN, IssuerDN...)
     */
	public String getCertInfo(X509Certificate cert, String strTag)
	{
		// Tags are matched ignoring case and the first match wins; an unknown tag returns an empty
		// string.
		if(strTag.equalsIgnoreCase("Version")){
    		return Integer.toString(cert.getVersion());
    	}
    	else if(strTag.equalsIgnoreCase("SerialNum")){
    		// The serial number is rendered with toString(16), which gives its digits in base 16.
    		return cert.getSerialNumber().toString(16);
    	}
    	else if(strTag.equalsIgnoreCase("SigAlg")){
    		return cert.getSigAlgName();
    	}
    	else if(strTag.equalsIgnoreCase("SubjectDN")){
    		return cert.getSubjectDN().getName();
    	}
    	else if(strTag.equalsIgnoreCase("SubjectCN")){
    		return CertificateDisplay.parseSubjectName(cert.getSubjectDN().getName());
    	}
    	else if(strTag.equalsIgnoreCase("PubKey")){
    		// Hex string of the encoded public key, built by toHexString.
    		return new String(toHexString(cert.getPublicKey().getEncoded()));
    	}
    	else if(strTag.equalsIgnoreCase("PubKeyAlg")){
    		return cert.getPublicKey().getAlgorithm();
    	}
    	else if(strTag.equalsIgnoreCase("KeyUsage")){
    		String strKeyUsage = "";
    		// Bits are read at fixed indexes 0 to 8, following X.509 KeyUsage bit order, so the
    		// array must hold at least nine entries; the labels of set bits are joined with
    		// newlines, so bits 0 and 2 give two lines.
    		boolean[] keyUsage = cert.getKeyUsage();
    		if(keyUsage[0]){
    			strKeyUsage += new String("전자서명");
    		}
    		if(keyUsage[1]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("부인방지");
    		}
    		if(keyUsage[2]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("키암호화, 키 전송");
    		}
    		if(keyUsage[3]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("데이터 암호화");
    		}
    		if(keyUsage[4]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("키 합의, 키 관리");
    		}
    		if(keyUsage[5]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("인증서 전자서명 확인");
    		}
    		if(keyUsage[6]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("인증서 폐지목록 전자서명 확인");
    		}
    		if(keyUsage[7]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("키 합의를 수행하는 동안 데이터 암호화용으로만 사용");
    		}
    		if(keyUsage[8]){
    			if(!strKeyUsage.equals(""))strKeyUsage+="\n";
    			strKeyUsage += new String("키 합의를 수행하는 동안 데이터 복호화용으로만 사용");
    		}
    		return strKeyUsage;
    	}
    	else if(strTag.equalsIgnoreCase("CRLDP")){
    		String strTemp = "";
    		ArrayList urlList=null;
    		// Only the first distribution point is listed; each of its names is followed by a
    		// newline, so a single URL gives one line ending in "\n".
    		urlList = cert.getCRLDistributionPoints().getDistributionPoint(0);
    		Object[] urls = urlList.toArray();
    		for(int i=0 ; i<urls.length; i++){
    			X509GeneralName name = (X509GeneralName)urls[i];
    			strTemp += name.getStringName()+"\n";
    		}
    		return strTemp;
    	}
    	else if(strTag.equalsIgnoreCase("Policy")){
        	// Policy and PolicyIDS both return the first policy identifier.
        	return new String(cert.getCertificatePolicies().getPolicyIdentifier(0));
    	}
    	else if(strTag.equalsIgnoreCase("PolicyIDS")){
    		return cert.getCertificatePolicies().getPolicyIdentifier(0);
    	}
    	else if(strTag.equalsIgnoreCase("IssuerDN")){
    		return cert.getIssuerDN().getName();
    	}
    	else if(strTag.equalsIgnoreCase("IssuerDN")){
    		return CertificateDisplay.parseSubjectName(cert.getIssuerDN().getName());
    	}
    	else if(strTag.equalsIgnoreCase("DateBefore")){
    		return cert.getNotBefore().toLocaleString();
    	}
    	else if(strTag.equalsIgnoreCase("DateAfter")){
    		return cert.getNotAfter().toLocaleString();
    	}
    	else if(strTag.equalsIgnoreCase("SubjectAltName")){
    		// Each alternative name is followed by a newline, so an empty list returns an empty
    		// string.
    		ArrayList names=null;
    		String strNames = "";
    		names = cert.getSubjectAlternativeName();
    		for(int i=0; i<names.size(); i++){
    			strNames += ((X509GeneralName)names.get(i)).getStringName()+"\n";
    		}
    		return strNames;
    	}
    	else if(strTag.equalsIgnoreCase("AuthKeyID")){
    		// The authority key identifier is returned as hex, while the subject key identifier
    		// below is returned as Base64.
    		return toHexString(cert.getAuthorityKeyIdentifier().getKeyIdentifier());
    	}
    	else if(strTag.equalsIgnoreCase("CERT_SubjectKeyID")){
    		return new String(Base64.encode(cert.getSubjectKeyIdentifier()));
    	}
    	else if(strTag.equalsIgnoreCase("AIA")){
    		// Only the OCSP entry of the authority information access is returned.
    		return cert.getAuthorityInformationAccess().getOcsp();
    	}
    	return "";
	}
	private static String toHexString(byte[] value)
	{
		String str = null;
	
		// value[0] is read before the loop, so value must hold at least one byte; each byte's
		// HexDump string is then appended in order, so two bytes give two concatenated hex
		// strings.
		str = HexDump.getHexString(value[0]);
		for (int i=1; i<value.length; i++) {
		
			str+= HexDump.getHexString(value[i]);
		}
		
	
		return str;
	}

	// 검사 예외를 선언 없이 그대로 다시 던진다
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast rethrows the throwable unchanged, including checked exceptions, so a
		// failure in init reaches the caller as its original type.
		throw (T) thrown;
	}
}

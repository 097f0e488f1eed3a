/*
 * Checks a license file against this machine's CPU and network hardware, then records startup
 * settings and runs framework initialization. init passes the configured path to checkCaFile,
 * which reads the file and hands its text to checkPcInfo. checkPcInfo compares the licensed host
 * data with cpu() and getMACs(), then verifies a signature using a certificate kept next to the
 * classes directory. If the check returns false, init returns early and skips the CAS settings,
 * constants and framework setup. If the check throws, init raises ServletException. destroy shuts
 * log4j down.
 */
package com.telrabex.framework.core;

import com.alibaba.fastjson.JSONObject;
import com.telrabex.framework.service.MessageService;
import com.telrabex.framework.utils.DESPlus;
import com.telrabex.framework.utils.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.util.Base64;

public class FrameworkInitializer extends HttpServlet {
	static final long serialVersionUID = 0L;

	@Override
	public void destroy() {
		super.destroy();
		LogManager.shutdown();
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		MessageService.errString("-----------------------开始加载工程"
				+ config.getInitParameter("appCode") + "...");
		String gaFilePath = config.getInitParameter("gaFilePath");
		// 当验证授权文件不通过，直接退出
		try {
			// A false result makes init return normally, so the container still treats the servlet
			// as started; only an exception from the check becomes a ServletException.
			if (!checkCaFile(gaFilePath)) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServletException("验证授权文件失败.");
		}
		// 获取web.xml文件的内容
		Document doc = XMLUtil.xmlFile2Documnet(config.getServletContext()
				.getRealPath("")
				+ "/WEB-INF/web.xml");
		// 读取web.xml配置中的cas信息
		try {
			// 从web.xml中读取casServerLoginUrl参数
			Node node = XMLUtil.selectSingleNode(doc,
					"//web-app/filter/init-param/param-value[@id='casServerLoginUrl']");
			// A missing node leaves the setting untouched. Any exception from these lookups is
			// caught below and only printed, so absent CAS entries never stop startup.
			if (null != node) {
				FrameworkConstant.setCasServerLoginUrl(node.getTextContent());
			}
			// 从web.xml中读取serverName参数
			node = XMLUtil.selectSingleNode(doc,
					"//web-app/filter/init-param/param-value[@id='serverName']");
			if (null != node) {
				FrameworkConstant.setServerName(node.getTextContent());
			}
		} catch (Exception e) {
			System.out.println("web.xml没用配置cas信息===========================");
			System.out
					.println("============================================");
		}

		// These values are set only after the license check passes, and before the initialization
		// calls below run.
		FrameworkConstant.setAppStartDate(new Date());
		FrameworkConstant.setAppContextPath(config.getServletContext()
				.getRealPath(""));
		FrameworkConstant.setAppCode(config.getInitParameter("appCode"));
		FrameworkConstant.setLoginMode(config.getInitParameter("loginMode"));
		// An exception from any of the three steps is printed and swallowed; the closing banner is
		// then skipped and init still returns normally.
		try {
			MessageService.printStringLn("-----------------------------");
			MessageService.printStringLn("Framework 2.2 starting...");
			// 实始化日志
			processLog(config);
			// 实始化常量（必须放在实始化日志之后）
			FrameworkConstant.init();
			// 实始化框架设置
			FrameworkInit.init(config);
			MessageService.printStringLn("Framework 2.2 init end.");
			MessageService.printStringLn("-----------------------------");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 实始化log日志
	 * @param config
	 */
	private void processLog(ServletConfig config){
		// The parameter is a context-relative path resolved with getRealPath. A null or blank
		// value leaves log4j unconfigured here, and load errors are only printed.
		String sLog = config.getInitParameter("log4j.properties");
		if(sLog!=null && sLog.trim().length()>0){
			try {
				String sLogPath = config.getServletContext().getRealPath(sLog);
				Properties properties = new Properties();
				FileInputStream in = new FileInputStream(sLogPath);
				properties.load(in);
				in.close();
				PropertyConfigurator.configure(properties);
				Logger logger = LogManager.getLogger(FrameworkInitializer.class.getName());
				logger.debug("初始化日志:"+sLogPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查授权文件
	 * @param gaFilePath
	 * @return
	 * @throws Exception 
	 */
	private boolean checkCaFile(String gaFilePath) throws Exception {
		MessageService.printStringLn("开始验证授权文件");
		boolean result = false;
		// Null or empty means false, which init treats as a quiet stop rather than an error.
		if(gaFilePath ==null || "".equals(gaFilePath)){
			MessageService.errString("web.xml未配置gaFilePath");
			return false;
		}
		File file = new File(gaFilePath);
		if (file.exists()) {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();
			String s = "";
			// Lines are appended with no separator, so content wrapped over several lines is
			// rejoined into one string.
			while ((s = br.readLine()) != null) {
				sb.append(s);
			}
			if (!checkPcInfo(sb.toString())) {
				MessageService.errString("您的授权文件与您的计算机信息不符，请检查授权文件或联系授权单位");
				result = false;
			} else {
				MessageService.printStringLn("授权验证通过.");
				result = true;
			}
		} else {
			MessageService.errString("*********************************************************************************************************");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***未检查到授权文件，请确认授权文件<xmzyframework.ga>路径："+gaFilePath);
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("*********************************************************************************************************");
			result = false;
		}
		// Both failure paths print a host fingerprint: cpu() output, a comma, then the
		// DESPlus-encrypted comma-joined MAC list. This is the shape checkPcInfo expects in
		// pcInfo. A SigarException from cpu() propagates to init.
		if (result == false) {
			String info = cpu() + "," + DESPlus.encrypt(getMAC());
			MessageService.errString("*********************************************************************************************************");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***授权文件验证失败，无法使用框架，请将以下信息发给授权单位<"+info+">");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("***                                                                                                   ***");
			MessageService.errString("*********************************************************************************************************");

		}
		return result;
	}

	/**
	 * Builds "cpuNumber:N,cpuType:M", where N is the number of entries Sigar lists and M is a
	 * model string. For example, 8 entries give "cpuNumber:8,cpuType:<model>". Sigar is closed in
	 * finally even when a call throws.
	 */
	private String cpu() throws SigarException {
		Sigar sigar = null;
		try {
			sigar = new Sigar();
			CpuInfo infos[] = sigar.getCpuInfoList();
			CpuPerc cpuList[] = null;
			cpuList = sigar.getCpuPercList();
			int cpuNumber = infos.length;
			String cpuType = "";
			// Each pass overwrites cpuType, so the last entry's model is kept; with no entries it
			// stays "".
			for (int i = 0; i < infos.length; i++) {// 不管是单块CPU还是多CPU都适用
				CpuInfo info = infos[i];
				cpuType=info.getModel();
			}
			return "cpuNumber:" + cpuNumber + ",cpuType:" + cpuType;
		} finally {
			if (sigar != null) {
				sigar.close();
			}
		}
	}
	
	
	/**
	 * 获取物理地址
	 * @return
	 */
	private static String getMAC(){
		// Joins with a leading comma and then drops it. For example, ["aa","bb"] gives ",aa,bb"
		// and then "aa,bb"; an empty list gives null.
		List<String> macList =  getMACs();
		StringBuilder sb = new StringBuilder();
		for(String mac : macList){
			sb.append(",").append(mac);
		}
		if(sb.length()>0){
			return sb.substring(1);
		}
		return null;
	}
	
	private static List<String> getMACs() {
		Sigar sigar = null;
		List<String> macList = new ArrayList<String>();
		try {
			sigar = new Sigar();
			String ifaces[] = sigar.getNetInterfaceList();
			NetInterfaceConfig cfg = null;
			String hwaddr = null;
			for (int i = 0; i < ifaces.length; i++) {
				cfg = sigar.getNetInterfaceConfig(ifaces[i]);
				if (!"127.0.0.1".equals(cfg.getAddress())
						&& (cfg.getFlags() & 8L) == 0L
						&& !"00:00:00:00:00:00".equals(cfg.getHwaddr())) {
					if (cfg.getDescription().indexOf("Virtual") > -1) {
						continue;
					}
					hwaddr = cfg.getHwaddr();
					boolean exist =false;
					// Each address is kept once, even when several interfaces report the same one.
					for(String m : macList){
						if(m.equals(hwaddr)){
							exist=true;
							break;
						}
					}
					if(!exist){
						macList.add(hwaddr);
					}
				}
			}
			return macList;
		} catch (Exception e) {
			return null;
		} finally {
			if (sigar != null)
				sigar.close();
		}
	}

	/**
	 * 验证授权文件
	 * @param encryptStr
	 * @return
	 */
	private boolean checkPcInfo(String encryptStr){
		try {
			// The file text holds two parts separated by the literal "/@@@@@/": the first is
			// decrypted to JSON carrying pcInfo, and the second is the signature.
			JSONObject json = JSONObject.parseObject(DESPlus.decrypt(encryptStr.split("/@@@@@/")[0]));
			String pcInfo = json.get("pcInfo").toString();
			// pcInfo must start with the current cpu() text. It is then split on commas: [0]
			// "cpuNumber:N", [1] "cpuType:M", and [2] an encrypted, comma-joined list of licensed
			// MACs.
			if(pcInfo.startsWith(cpu())){
				List<String> macList = getMACs();
				for(String mac : macList){
					String pcInfos[] = pcInfo.split(",");
					String macStrs[] = DESPlus.decrypt(pcInfos[2]).split(",");
					for(int i=0;i<macStrs.length;i++){
						// Each local MAC is tried against each licensed MAC, so a single shared
						// address is enough to reach the certificate step.
						if((pcInfos[0]+","+pcInfos[1]+","+macStrs[i]).equals(cpu()+","+mac)){
							// The classpath root has "classes/" removed, so ".../WEB-INF/classes/"
							// becomes ".../WEB-INF/" and the certificate is read from there.
							String path = getClass().getClassLoader().getResource("/").getPath();
							/**
							* 读取证书文件
							*/
							CertificateFactory certFactory = CertificateFactory
									.getInstance("X.509");
							
							File file = new File(path.replaceAll("classes/", "")+"e9rj.crt");
							if(!file.exists()){
								MessageService.errString("e9rj.crt未找到");
							}
							FileInputStream cerFis = new FileInputStream(file);
							Certificate certificate = certFactory
									.generateCertificate(cerFis);
							cerFis.close();
							/**
							* 验证证书有效性
							*/
							X509Certificate x509Certificate = (X509Certificate) certificate;
							// Throws if the current time is outside the certificate's validity
							// period; the catch below turns that into false.
							x509Certificate.checkValidity();

							/**
							* 验证签名信息是否一致
							*/
							boolean sign = verifySignData(encryptStr.split("/@@@@@/")[0],encryptStr.split("/@@@@@/")[1], x509Certificate, certificate.getPublicKey());
							if(!sign){
								MessageService.errString("签名信息验证不通过");
							}
							// Returns on the first MAC match, whether or not the signature passed;
							// no further pairs are tried.
							return sign;
						}
					}
				}
			}
		} catch (Exception e) {
			// A bad format, a missing part, a decrypt error, or a missing or expired certificate
			// all end here as false.
			e.printStackTrace();
			MessageService.errString("计算机信息与授权文件内容不符");
			return false;
		}
		MessageService.errString("计算机信息与授权文件内容不符");
		return false;
	}
	
	/**
	 * 验证文件是否被修改过
	 * @param s_data
	 * @param s_sign
	 * @param x509Certificate
	 * @param publicKey
	 * @return
	 * @throws Exception
	 */
	private boolean verifySignData( 
			String s_data,String s_sign,X509Certificate x509Certificate,
	         PublicKey publicKey) throws Exception {
		// getBytes uses the platform default charset, so the verified bytes depend on it. The
		// algorithm is the certificate's own signature algorithm name, and the MIME decoder
		// ignores characters outside the Base64 alphabet, such as line breaks.
		byte[] data = s_data.getBytes();
		Signature signature = Signature
				.getInstance(x509Certificate.getSigAlgName());
		signature.initVerify(publicKey);
		signature.update(data);
		return signature.verify(Base64.getMimeDecoder().decode(s_sign));
	}

}

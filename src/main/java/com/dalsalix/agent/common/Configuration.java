/*
 * Builds the agent's settings at construction by merging several property sources, in order, into
 * one Properties object, so a key loaded later overrides the same key loaded earlier. The base
 * layer is a file named by the hyperspace.agent.conf system property, or else a per-agent file
 * generated from a classpath template with system-property overrides. Default info, SQL-id TTL
 * metadata and eviction values are then each fetched from the manager over TCP, cached to files
 * under the hyperspace home, and loaded. Every load also republishes keys containing
 * eviction_value into Meta.data, and get falls back to JVM system properties.
 */
package com.dalsalix.agent.common;

import com.dalsalix.agent.client.HyperSpaceTcpServerClient;
import com.dalsalix.agent.exception.MatchedKeyNotFoundException;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaData;
import com.dalsalix.agent.util.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.ConfigurationException;

public class Configuration {
	
	protected Properties properties;
	protected Properties systemProperties;
	
	/**
	 * All work happens here; load prints and swallows any exception, so a new instance may hold
	 * only the layers loaded before the failure.
	 */
	public Configuration() {
		load();
	}
	
	protected void load() {
		String default_ttl_conf = "hyperspace_conf/default_ttl_info.conf";
		String hyperspace_home = getHyperspaceHome();
		String hyperspace_conf = System.getProperty("hyperspace.agent.conf");
		String System_hyperspace_conf = "hyperspace_conf/hyperspace_agent.conf";
		try {
			
			properties = new Properties();

			// With no usable path given, either empty or naming a missing file, a per-agent file
			// is generated from the classpath template and loaded instead.
			if(hyperspace_conf==null || "".equals(hyperspace_conf)){
				loadProperties(writeHyperSpaceAgentConfigFile(System_hyperspace_conf));
			}else{	//파라메터로 hyperspace.conf 를 넘겼을 경우
				File f_hyperspace_conf = new File(hyperspace_conf);
				if(f_hyperspace_conf.exists()){
					loadProperties(hyperspace_conf);
				}else{
					loadProperties(writeHyperSpaceAgentConfigFile(System_hyperspace_conf));
				}
			}
			
			//agent default info 셋팅
			String agentDefaultFilePath = TextUtil.replaceString(
											TextUtil.replaceString(properties.getProperty("agent.cache.default.write.file.path")
																				,"\\{hyperspace.home\\}",hyperspace_home)
																	,"\\{agent.name\\}",properties.getProperty("agent.name"));
			// Path templates come from the base layer with {hyperspace.home} and {agent.name}
			// filled in. When the manager fetch fails, a file cached at that path by an earlier
			// run is loaded, else default_ttl_conf, which getPropertiesInputStream finds on the
			// classpath when it is not on disk.
			if(!writeToFileFromSocket(agentDefaultFilePath,Const.SEND_DATA_TO_AGENT_DEFAULT_INFO_METADATA)){
				File f_default_info = new File(agentDefaultFilePath);
				if(f_default_info.exists()){
					loadProperties(agentDefaultFilePath);
				}else{
					loadProperties(default_ttl_conf);
				}
			}else{
				loadProperties(agentDefaultFilePath);
			}

			//agent metadata 셋팅
			String agentMetaDataFilePath = TextUtil.replaceString(
					TextUtil.replaceString(properties.getProperty("agent.cache.metadata.write.file.path")
							,"\\{hyperspace.home\\}",hyperspace_home)
					,"\\{agent.name\\}",properties.getProperty("agent.name"));
			// The fetch result is ignored: loadProperties reads whatever file is at the path,
			// freshly written or left by an earlier run, and loads nothing if neither exists.
			writeToFileFromSocket(agentMetaDataFilePath,Const.SEND_DATA_TO_AGENT_SQLID_TTL_INFO_METADATA);
			loadProperties(agentMetaDataFilePath);


			//Eviction Value 셋팅
			String agentEvictionValueFilePath = TextUtil.replaceString(
					TextUtil.replaceString(properties.getProperty("agent.cache.eviction.value.write.file.path")
							,"\\{hyperspace.home\\}",hyperspace_home)
					,"\\{agent.name\\}",properties.getProperty("agent.name"));
			writeToFileFromSocket(agentEvictionValueFilePath,Const.SEND_DATA_TO_AGENT_EVICTION_VALUE_INFO_METADATA);
			loadProperties(agentEvictionValueFilePath);


			// 서비스번호
			Const.SERVICE_NO = properties.getProperty("agent.service.no");
			// Properties.getProperty returns null when agent.service.no is absent, and
			// System.setProperty then throws NullPointerException, which the catch below only
			// prints.
			System.setProperty("hyperspace.service.no",properties.getProperty("agent.service.no"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	} 
	
	/**
	 * Looks up the name as a filesystem path first, and only when no such file exists as a
	 * resource of the context class loader; returns null for a null name or when neither is found,
	 * and the caller closes the stream.
	 */
	private InputStream getPropertiesInputStream(String file_name) throws IOException {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

		InputStream is = null;
		if(file_name !=null) {
			File file = new File(file_name); 
			if(!file.exists()) {
				URL url = classLoader.getResource(file_name);
				if(url != null) {
					is = classLoader.getResourceAsStream(file_name);				
				}
			} else {
				is = new FileInputStream(file);					
			}
			
		}

		return is;
	}
	
	/**
	 * Merges the file into properties and re-scans for eviction keys after each successful load,
	 * so Meta.data reflects all layers loaded so far; a missing file is skipped silently and a
	 * failed re-scan is only printed.
	 */
	private void loadProperties(String file_name) throws IOException {
		InputStream is = getPropertiesInputStream(file_name);
		if(is != null) {
			properties.load(is);
			is.close();
			try{
				loadEvictionValueMeta(); //EVICTION_VALUE 
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}	
		
	}
	
	/**
	 * A value TextUtil.isEmpty judges empty falls back to the JVM system property of the same key;
	 * the result is trimmed, e.g. "  30 " becomes "30", and MatchedKeyNotFoundException is thrown
	 * when the fallback is null too.
	 */
	public String get(String key) throws ConfigurationException {

		if(properties == null) {
			throw new ConfigurationException("설정파일(default_ttl_info.conf)이 존재하지 않습니다.");
		}
		
		String value = properties.getProperty(key);

		if(TextUtil.isEmpty(value)) {
			value = System.getProperty(key);
		}

		if(value == null) {
			throw new MatchedKeyNotFoundException("해당 key 값이 존재 하지 않습니다." + "[" + key + "]");
		}
		value = value.trim();
		return value;
	}
	
	
	public void set(String key, String value) throws ConfigurationException {
		if (TextUtil.isEmpty(key)) {
			throw new ConfigurationException("key 값이 존재하지 않습니다.");
		}
		properties.setProperty(key, value);
	}
	
	
	/**
	 * 모니터링 설정정보 Eviction Value MetaInfo 로드 
	 * @throws Exception
	 */
	public void loadEvictionValueMeta() throws Exception{

		String key = "";
		String value = "";
		
		// Gathers every key containing eviction_value anywhere in its name into a fresh MetaData,
		// so each call replaces the A5 entry with the full current set.
		MetaData md = new MetaData();
		Enumeration en = properties.propertyNames();
		while(en.hasMoreElements()) {
			key = (String)en.nextElement();
			if(key.indexOf("eviction_value")>-1){
				value = properties.getProperty(key);
				md.setEvictionValueMap(key, value);
			}
		}

		// When Meta.data has not been created yet, the collected values are dropped.
		if(Meta.data!=null){
			Meta.data.setMetaData(Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE, md);
		}
	}
	
	/**
	 * hyperspace home 가져오기
	 * @return
	 */
	public static String getHyperspaceHome()  {
		String hyperspace_home = "";
		try {
			// Resolution examples: -Dhyperspace.home=/opt gives /opt/hyperspace, /opt/hyperspace
			// stays unchanged, and no property gives <user.home>/hyperspace; each call also
			// creates <home>/conf/db if missing.
			hyperspace_home = System.getProperty("hyperspace.home");
			if(hyperspace_home==null||"".equals(hyperspace_home)){
				hyperspace_home = System.getProperty("user.home").concat("/").concat("hyperspace");
			}else{
				if(!hyperspace_home.endsWith("hyperspace")){
					hyperspace_home = hyperspace_home.concat("/").concat("hyperspace");
				}
			}
			
			File file = new File(hyperspace_home+"/conf/db");
			if(!file.exists()){
				file.mkdirs();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		hyperspace_home = hyperspace_home.replace("\\", "/");
		return hyperspace_home;
	}


	/**
	 * Copies the classpath template at path into <home>/conf/hyperspace-<agent name>.conf,
	 * overwriting it, while rewriting selected keys from system properties; returns that path even
	 * when reading or writing failed. The agent name comes from hyperspace.agent.name or else the
	 * local host name and is also stored in Const.AGENT_NAME.
	 */
	public  String writeHyperSpaceAgentConfigFile(String path){
		BufferedReader br = null;
		BufferedWriter bw = null; 
		FileWriter fw = null;
		String hyperspaceAgentConfFile = "";
		try {
			StringBuilder confStrBuild = new StringBuilder();
			String hyperspaceAgentNm = System.getProperty("hyperspace.agent.name");
			if(hyperspaceAgentNm == null){
                try {
                    hyperspaceAgentNm = InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
			}
			
			// These system property names are spelled mananger, and the template keys matched
			// below use the same spelling.
			String managerHost = System.getProperty("mananger.server.tcp.host");
			String managerPort = System.getProperty("mananger.server.tcp.port");

			//서비스 번호
			String service_no = System.getProperty("agent.service.no");
			Const.AGENT_NAME = hyperspaceAgentNm;
			br = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(path)));
			hyperspaceAgentConfFile = getHyperspaceHome().concat("/").concat("conf").concat("/").concat(new StringBuilder("hyperspace-").append(hyperspaceAgentNm).append(".conf").toString());
			fw      = new FileWriter(hyperspaceAgentConfFile, false);
		    bw      = new BufferedWriter(fw);    
			String line = "";
			while((line =br.readLine())!=null){
				// Comment lines are copied unchanged. Matching is by substring, so the whole
				// non-comment line containing the key is replaced; agent.name only at the line
				// start, since the file path lines hold the {agent.name} placeholder.
				if(!line.startsWith("#")){
					if(line.indexOf("agent.service.no")>=0){
						// Without a system property the template value is kept: "agent.service.no
						// = 12" splits on = to " 12", is trimmed to "12", and the line is
						// rewritten as "agent.service.no = 12".
						if(TextUtil.isEmpty(service_no)){	//설정값이 없는 경우 기본 conf 파일에 있는 오리지널 값을 넣는다.
							service_no =  line.split("=")[1].trim();
							System.out.println("[HYPERSPACE] - The value for [agent.service.no] is missing. It is applied by default. [agent.service.no]=[".concat(service_no).concat("]"));
						}
						line = new StringBuilder("agent.service.no").append(" = ").append(service_no).toString();
					}
				}
				
				if(!line.startsWith("#")){	
					if(line.startsWith("agent.name")){
						line = new StringBuilder("agent.name").append(" = ").append("agent-").append(hyperspaceAgentNm.toLowerCase()).toString();
					}
				}
				
				if(managerHost!=null&&!line.startsWith("#")){
					if(line.indexOf("mananger.server.tcp.host")>=0){
						line = new StringBuilder("mananger.server.tcp.host").append(" = ").append(managerHost.trim()).toString();
					}
				}
				
				if(managerPort!=null&&!line.startsWith("#")){
					if(line.indexOf("mananger.server.tcp.port")>=0){
						line = new StringBuilder("mananger.server.tcp.port").append(" = ").append(managerPort.trim()).toString();
					}
				}

				if(managerHost!=null&&!line.startsWith("#")){
					// The collector UDP host takes the manager host value, and the UDP port below
					// takes the manager port value.
					if(line.indexOf("collector.udp.server.host")>=0){
						line = new StringBuilder("collector.udp.server.host").append(" = ").append(managerHost.trim()).toString();
					}
				}
				if(managerHost!=null&&!line.startsWith("#")){
					if(line.indexOf("collector.udp.server.port")>=0){
						line = new StringBuilder("collector.udp.server.port").append(" = ").append(managerPort.trim()).toString();
					}
				}

				bw.write(line);
				bw.newLine();
			}	

		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null){
				try {
					br.close();
				} catch (IOException e) {
				}
			}
			if(bw!=null){
				try {
					bw.close();
				} catch (IOException e) {
				}
			}
			if(fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
				}
			}
		}
		return hyperspaceAgentConfFile;
	}
	

	/**
	 * Opens a client to the manager host and port from properties, sends "<job_type>#<service
	 * no>", e.g. "DEFAULT_INFO#12", and writes the reply verbatim over file_path. Returns true
	 * only once the reply is written; any exception, including an unparsable port, yields false.
	 */
	public boolean writeToFileFromSocket(String file_path,String job_type){
		
		String resultMsg = "";
		boolean successYn = false;
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			HyperSpaceTcpServerClient client = new HyperSpaceTcpServerClient(properties.getProperty("mananger.server.tcp.host"),Integer.parseInt(properties.getProperty("mananger.server.tcp.port")));
			String sendMsg = job_type.concat("#").concat(properties.getProperty("agent.service.no"));
			
			resultMsg = client.send(sendMsg);
			
			// A reply containing FAIL or an empty reply is rejected before the file is opened,
			// leaving any earlier cached file intact; a null reply passes here and fails at the
			// write after the file has been truncated.
			if( resultMsg != null && (resultMsg.indexOf("FAIL") >= 0 || resultMsg.equals(""))){
				throw new Exception();
			}
			
			fw = new FileWriter(file_path);
			bw = new BufferedWriter(fw);
			
			bw.write(resultMsg);
			bw.flush();
			System.out.println(new StringBuilder("HYPERSPACE-AGENT [").append(file_path).append(" 파일 생성완료!!  ] ").toString());
			successYn = true;
			
		}catch (Exception e) {
			successYn = false;
		}finally{
			if(fw != null) {
				try {
					fw.close();
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
			if(bw != null) {
				try {
					bw.close();
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				}
			}
		}
		return successYn;
	}
	
}

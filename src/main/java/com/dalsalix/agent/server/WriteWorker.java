/*
 * Serves one TCP connection that HyperSpaceAgentTcpServer accepted and handed to its pool. It
 * reads a single readUTF message and splits it on newlines. The first line is a command code that
 * selects one of four actions: toggle a real-time cache, report cache status, list mapper
 * namespaces, or let writeFile apply and save metadata. It writes one UTF reply, "OK" with
 * optional pipe-joined data or "FAIL" on an exception, and then closes the streams.
 */
package com.dalsalix.agent.server;

import com.dalsalix.agent.client.HyperCacheStatusChecker;
import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.common.Const;
import com.dalsalix.agent.exception.HyperSpaceException;
import com.dalsalix.agent.meta.Meta;
import com.dalsalix.agent.meta.MetaData;
import com.dalsalix.agent.util.CashUtil;
import com.dalsalix.agent.util.FileUtil;
import com.dalsalix.agent.util.TextUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class WriteWorker extends Thread {
    private Socket socket;

    /**
     * The raw socket streams are kept in fields so that socketClose can close them after their
     * Data wrappers.
     */
    private InputStream is;
    private DataInputStream dis;

    private OutputStream os;
    private DataOutputStream dos;

    public WriteWorker(Socket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        String resultMesg = "";
        String read = "";
        String[] arrData = null;

        //Socket 이 연결되어 있지 않으면 interrupt 한다
        if (!this.socket.isConnected()) {
            super.interrupt();
        }

        try {
            this.is = this.socket.getInputStream();
            this.dis = new DataInputStream(is);

            this.os = this.socket.getOutputStream();
            this.dos = new DataOutputStream(os);

            // 명령어 파라미터의 종류 확인(dis에는 명령어와 파라미터가 포함돼어있음)
            // 파라미터는 명령어와 파라미터를 구분하기 위한 \n check parameter
            read = this.dis.readUTF();
            // The regex \n splits on newlines and drops trailing empty lines.
            arrData = read.split("\\n");

            // An empty first line matches no branch, so an empty string is written back as the
            // reply.
            if (arrData != null && !TextUtil.isEmpty(arrData[0])) {
                if (Const.SEND_AGENT_DIVI_CD_CACHE_ONOFF.equals(arrData[0])) {
                    // The second line is expected to look like "FRISTCACHE|OFF". If there is no
                    // second line, the index throws, which is caught, and the client gets "FAIL".
                    executeRealTimeCacheOnOff(arrData[1]); // 실시간 cache On/Off를 설정한다.

                    resultMesg = "OK";
                } else if (Const.SEND_AGENT_DIVI_CD_CACHE_ONOFF_CHECK.equals(arrData[0])) {
                    this.checkCacheOnOff(arrData[1]); // Agent의 cache value를 On/Off를 체크한다.

                    // Reply example: "OK|true|false" means the first cache is on and the secondary
                    // cache is off.
                    resultMesg = "OK" + "|" + this.checkCacheOnOff(arrData[1]);
                } else if (Const.SEND_AGENT_DIVI_CD_MAPPER_NAME.equals(arrData[0])) {
                    String result = this.getCacheApplyMapperNamespace();

                    // Each namespace is followed by "|", for example "OK|a|b|".
                    resultMesg = "OK" + "|" + result;
                } else {
                    // Any other code passes the whole message to writeFile. Codes that writeFile
                    // does not know save nothing but still get "OK".
                    writeFile(read); // 전송받은 Meta정보를 반영하고 파일로 저장한다.

                    resultMesg = "OK";
                }
            }

            this.dos.writeUTF(resultMesg);
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the worker tries to send "FAIL" so the client can tell failure from
            // success.
            try {
                this.dos.writeUTF("FAIL");
                this.socketClose(dis, dos);
            } catch (IOException e1) {
                e1.printStackTrace();
                this.socketClose(dis, dos);
            }
        }

        // Runs on both the success path and the failure path. Closing a socket's stream also
        // closes the socket.
        this.socketClose(dis, dos);
    }

    /**
     * Each close has its own try, so a failure on one stream does not skip the others.
     */
    private void socketClose(DataInputStream dis, DataOutputStream dos) {
        if (dis != null)
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (this.is != null)
            try {
                this.is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (dos != null)
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (this.os != null)
            try {
                this.os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Handles three message kinds: default life cycle, metadata and eviction values. Each builds
     * file content in sb and resolves a path by replacing the {hyperspace.home} and {agent.name}
     * placeholders. The file is written only when that path is non-empty. An unknown code leaves
     * filePath empty and writes nothing.
     */
    public void writeFile(String read) throws Exception {
        if (TextUtil.isEmpty(read)) {
            throw new HyperSpaceException("하이퍼스페이스 서버에서 데이터를 전송받지 못하였습니다.");
        } else {
            String filePath = "";
            StringBuilder sb = new StringBuilder();

            String[] reads = read.split("\\n");

            if (reads != null && !TextUtil.isEmpty(reads[0]) && Const.SEND_AGENT_DIVI_CD_DEFAULT_LIFE_CYCLE.equals(reads[0])) {
                if (TextUtil.isEmpty(reads[1])) {
                    throw new HyperSpaceException("parsin 할 life cycle cache 값이 존재하지 않습니다.");
                }

                // Example: "300|Y|600|N" produces four lines: primary ttl 300, primary use Y,
                // secondary ttl 600, secondary use N.
                String[] arrMetaData = reads[1].split("\\|");

                if (arrMetaData.length < 4) {
                    throw new HyperSpaceException("life cycle cache 설정 값이 올바르지 않습니다.");
                }

                sb.append("cache.primary.ttl=" + arrMetaData[0] + "\n");
                sb.append("cache.primary.use=" + arrMetaData[1] + "\n");
                sb.append("cache.secondary.ttl=" + arrMetaData[2] + "\n");
                sb.append("cache.secondary.use=" + arrMetaData[3] + "\n");

                // Only exactly five fields add the master line. The fifth field's value is
                // ignored, and six or more fields add no master line.
                if (arrMetaData.length == 5) {
                    sb.append("cache.agent.master=" + "Y");
                }

                filePath = TextUtil.replaceString(Config.getString("agent.cache.default.write.file.path"), "\\{hyperspace.home\\}", Config.getHyperspacheHome());
                filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));
            } else if (reads != null && !TextUtil.isEmpty(reads[0]) && Const.SEND_AGENT_DIVI_CD_METADATA.equals(reads[0])) {
                List<String> mdList = new ArrayList<String>();

                boolean isFirst = false;
                // This key defaults to an empty path, so if it is not configured the metadata is
                // applied in memory but not saved.
                filePath = TextUtil.replaceString(Config.getString("agent.cache.metadata.write.file.path", ""), "\\{hyperspace.home\\}", Config.getHyperspacheHome());
                filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));

                // 이전에 파일에 저장된 metadata를 메모리에서 삭제한 후 다시 올린다.
                // 이전 메모리의 데이터와 현재 metadata 정보가 다를 수 있기 때문.
                try {
                    // Removes each key listed as the first pipe field of the previous file, so
                    // keys the server no longer sends do not stay in memory. If the read fails,
                    // for example because no file exists yet, the trace is printed and loading
                    // goes on.
                    List<String> orgMdList = FileUtil.readLine(filePath);
                    for (String strOrgMetaData : orgMdList) {
                        String[] arrOrgMetaData = strOrgMetaData.split("\\|");

                        if (arrOrgMetaData != null && arrOrgMetaData.length > 0) {
                            Meta.data.removeMetaData(arrOrgMetaData[0]);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The first line is skipped because it is the command code. "NODATA" lines are not
                // parsed but are still written to the file.
                for (String strMetaData : reads) {
                    if (!isFirst) {
                        isFirst = true;
                    } else {
                        if (!strMetaData.equals("NODATA")) {
                            // 캐시된 Metadata 정보를 파싱한다.
                            MetaData md = CashUtil.parseMetadata(strMetaData);
                            // 캐시된 Metadata들을 MetaData 업데이트 해준다.
                            Meta.data.setMetaData(md.getParentCacheKey(), md);
                        }
                        // 캐시된 Metadata들을 agent의 file에도 반영해준다.
                        mdList.add(strMetaData);
                    }
                }

                for (String fileMetaData : mdList) {
                    sb.append(fileMetaData + "\n");
                }
            } else if (reads != null && !TextUtil.isEmpty(reads[0]) && Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE.equals(reads[0])) {
                List<String> mdList = new ArrayList<String>();

                boolean isFirst = false;

                // One MetaData collects every eviction line and is stored under the eviction
                // command code. Each line is "key=value". A line without "=" throws, and the
                // client gets "FAIL". Only the part between the first and second "=" is kept as
                // the value.
                MetaData md = new MetaData();

                for (String strEvictionData : reads) {
                    if (!isFirst) {
                        isFirst = true;
                    } else {
                        if (!strEvictionData.equals("NODATA")) {
                            // 캐시된 EvictionValue 파싱한다.
                            String[] arrEvictionData = strEvictionData.split("\\=");

                            md.setEvictionValueMap(arrEvictionData[0], arrEvictionData[1]);
                        }
                        // 캐시된 EvictionValue 업데이트 해준다.
                        Meta.data.setMetaData(Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE, md);
                        // 캐시된 EvictionValue을 agent의 file에도 반영해준다.
                        mdList.add(strEvictionData);
                    }
                }

                Meta.data.getMetaData(Const.SEND_AGENT_DIVI_CD_EVICTION_VALUE).getEvictionValueMap();

                for (String fileMetaData : mdList) {
                    sb.append(fileMetaData + "\n");
                }

                filePath = TextUtil.replaceString(Config.getString("agent.cache.eviction.value.write.file.path"), "\\{hyperspace.home\\}", Config.getHyperspacheHome());
                filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));
            }

            // Skips writing when the configured path resolved to empty.
            if (!TextUtil.isEmpty(filePath)) {
                FileUtil.write(sb.toString(), filePath);
            }
        }
    }

    /**
     * Only "OFF" disables the named cache, and any other value enables it. A group name other than
     * these two changes nothing.
     */
    private void executeRealTimeCacheOnOff(String data) {
        String[] arrData = data.split("\\|");

        // Owner 서버의 cache Group 정보를 파싱한다.
        if ("FRISTCACHE".equals(arrData[0])) {
            // Owner Cache group status를 파싱한다.
            if ("OFF".equals(arrData[1])) {
                HyperCacheStatusChecker.setRealTimeFirstCacheOnOff(false);
            } else {
                HyperCacheStatusChecker.setRealTimeFirstCacheOnOff(true);
            }
        } else if ("SECONDARYCACHE".equals(arrData[0])) {
            // Owner Cache group status를 파싱한다.
            if ("OFF".equals(arrData[1])) {
                HyperCacheStatusChecker.setRealTimeSecondaryCacheOnOff(false);
            } else {
                HyperCacheStatusChecker.setRealTimeSecondaryCacheOnOff(true);
            }
        }
    }

    /**
     * Reports the two real-time flags as "first|secondary", for example "true|true".
     */
    private String checkCacheOnOff(String data) {
        StringBuilder build = new StringBuilder();

        build.append(HyperCacheStatusChecker.isRealTimeFirstCacheOnOff());
        build.append("|");
        build.append(HyperCacheStatusChecker.isRealTimeSecondaryCacheOnOff());

        return build.toString();
    }

    /**
     * Each line of the namespace file is appended followed by "|". If the read fails, whatever was
     * appended so far is returned, possibly an empty string.
     */
    private String getCacheApplyMapperNamespace() {
        StringBuilder build = new StringBuilder();
        String filePath = TextUtil.replaceString(Config.getString("agent.cache.apply.namespace.file.path"), "\\{hyperspace.home\\}", Config.getHyperspacheHome());
        filePath = TextUtil.replaceString(filePath, "\\{agent.name\\}", Config.getString("agent.name"));

        try {
            if (filePath != null) {
                List<String> mapperList = FileUtil.readLine(filePath);
                for (String str : mapperList) {
                    build.append(str);
                    build.append("|");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return build.toString();
    }

}

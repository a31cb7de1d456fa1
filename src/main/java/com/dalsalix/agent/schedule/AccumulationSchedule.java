/*
 * Sends this agent's registration over UDP and flushes the cache and query counts that add()
 * groups by time unit. A scheduler calls run() repeatedly. Each run sends the registration message
 * until the third run, then drains counterMap into one QueryAggregate array, sends it, and clears
 * it. add() and the drain in run() both lock this instance, so counts are never lost or sent twice
 * during a flush. Because counterMap is held per instance, every caller must go through
 * getInstance().
 */
package com.dalsalix.agent.schedule;

import com.dalsalix.agent.client.netty.NettyUdpApi;
import com.dalsalix.agent.common.Config;
import com.dalsalix.agent.common.Const;
import com.dalsalix.common.data.DataType;
import com.dalsalix.common.data.bucket.QueryAggregate;
import com.dalsalix.common.data.bucket.TransText;
import com.dalsalix.common.util.ByteUtil;
import com.dalsalix.common.util.DateUtil;
import com.dalsalix.common.util.TextUtil;
import com.dalsalix.common.util.structure.LongKeyMap;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 캐시/쿼리 집계 정보를 모아 주기적으로 UDP로 전송하는 스케줄<br>
 * 
 */
public class AccumulationSchedule implements Runnable {
    //Singleton Valiable 생성
    private static AccumulationSchedule instance = null;

    /**
     * Holds one QueryAggregate per time-unit key from DateUtil.unitMilliSeconds. run() empties it
     * after each send, so each count is sent once.
     */
    private LongKeyMap<QueryAggregate> counterMap = new LongKeyMap<QueryAggregate>();
    
    /**
     * Set only by run() once loopCount reaches 2, which ends the registration sends.
     */
    private boolean isAgentOn = false;
    
    private int loopCount = 0;
    
    /**
     * 싱글톤 인스턴스를 반환한다.
     * 
     * @return AccumulationSchedule
     */
    public synchronized static AccumulationSchedule getInstance() {
        // The class lock makes all callers share one instance, and so one counterMap.
        if (instance == null) {
            instance = new AccumulationSchedule();
        }
        return instance;
    }

    @Override
    public void run() {
        
        /*에이전트 등록 신호를 전송한다.
        loopCount가 2 이상이 되면 더 이상 전송하지 않는다.*/
        if(!this.isAgentOn) {
            // When autoscale is off, hostAddress stays empty and the registration carries an empty
            // host field.
            boolean autoScale =  Config.getBoolean("enable.agent.autoscale", false);
            boolean isAutoScaleMngHostname =  Config.getBoolean("enable.agent.autoscale.manager.hostname", false);
            
            String hostAddress = "";
            
            if(autoScale) {
                InetAddress addr = null;
                try {
                    addr = InetAddress.getLocalHost();
                    if(isAutoScaleMngHostname){
                        hostAddress = addr.getHostName();
                    }else{
                        // The local address is looked up first, even when the host comes from
                        // config. A lookup failure therefore still falls back to the loopback
                        // address.
                        hostAddress = Config.getString("mananger.server.tcp.host");
                    }
                } catch (UnknownHostException e) {
                    // 로컬 호스트를 찾지 못하면 addr 이 null 이므로 루프백 주소를 쓴다.
                    hostAddress = InetAddress.getLoopbackAddress().getHostAddress();
                }
            }
            
            TransText tt = new TransText();
            tt.dataType = DataType.AUTOSCALE_AGENT_INFO;
            // Pipe-delimited fields: service number, agent name, host, agent TCP port and the
            // create code.
            tt.text = TextUtil.concat(Const.SERVICE_NO, "|", Const.AGENT_NAME, "|", hostAddress, "|",Config.getString("agent.server.tcp.port"), "|", Const.CRUD_C);
            NettyUdpApi.getInstance().sendMessage(tt.writeStream(new ByteArrayOutputStream()).toByteArray());
            
            // loopCount is checked before it is incremented. Runs with loopCount 0, 1 and 2 each
            // send, and the third run sets isAgentOn, so registration goes out three times.
            if(this.loopCount >= 2) {
                this.isAgentOn = true;
            }
        }
        
        // add 와 같은 인스턴스 락으로 집계 중인 counterMap 을 보호한다.
        synchronized (this) {
            // Copies the current buckets into an array and sends them as one message. An empty map
            // sends nothing.
            long[] keyArray = counterMap.keyArray();
            int length = keyArray.length;

            if (length > 0) {
                QueryAggregate[] sendBucket = new QueryAggregate[length];
                for (int i=0; i<length; i++)
                    sendBucket[i] = counterMap.get(keyArray[i]);

                // sendMessage
                NettyUdpApi.getInstance().sendMessage(ByteUtil.byteArraytoObject(DataType.QUERYAGGREGATE, sendBucket));

                // Clearing inside the lock means an add() that arrives after the send goes into a
                // fresh bucket for the next run.
                counterMap.clear();
            }
        }
    
        this.loopCount++;
    }

    /**
     * 캐시/쿼리 실행 건수를 시간 단위로 집계한다.
     * 
     * @param time
     * @param type
     */
    public synchronized void add(long time, int type) {
        // Calls whose times fall in the same unit share one bucket.
        long milliKey = DateUtil.unitMilliSeconds(time);

        QueryAggregate qa = null;

        if (!counterMap.containsKey(milliKey)) {
            qa = new QueryAggregate();
            counterMap.put(milliKey, qa);
        } else {
            qa = counterMap.get(milliKey);
            if (qa == null)
                qa = new QueryAggregate();
        }

        // Types 1 and 2 are cache hits that count toward total and total_cache. Type 3 counts only
        // db and adds nothing to total. Type 4 counts query and type 5 counts update. Any other
        // value changes no counter but still sets time and service_no. Example: add(t,1) then
        // add(t,3) in one unit gives total 1, total_cache 1, cache1 1, db 1.
        switch(type){
            case 1:
                qa.total++;
                qa.total_cache++;
                qa.cache1++;
                
                break;
                
            case 2:
                qa.total++;
                qa.total_cache++;
                qa.cache2++;
                
                break;
                
            case 3:
                qa.db++;
                
                break;
                
            case 4:
                qa.total++;
                qa.query++;
                
                break;
                
            case 5:
                qa.total++;
                qa.update++;
                
                break;
        }

        // 시간
        qa.time = milliKey;

        try {
            // The config value is read on every call. If reading it fails, the trace is printed
            // and service_no keeps its previous value.
            qa.service_no = Config.getInt("hyperspace.service.no");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}

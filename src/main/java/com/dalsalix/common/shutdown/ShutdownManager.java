package com.dalsalix.common.shutdown;

import java.util.ArrayList;

public class ShutdownManager
{
    ArrayList<IShutdown> list=new ArrayList<IShutdown>();

    static ShutdownManager instance=null;
    public synchronized static ShutdownManager getInstance()
    {
        if(instance==null)
        {
            instance=new ShutdownManager();
        }
        return instance;
    }

    public synchronized void add(IShutdown is)
    {
        list.add(is);
    }

    public void shutdown()
    {
    	synchronized (this) {
			// Runs in add order. If one throws, the rest are skipped and the list is not cleared.
			for(IShutdown is : list)
			{
				is.shutdown();
			}
			// Cleared afterwards under the same lock as add, so calling shutdown again runs only
			// entries added since.
			list.clear();
		}
    }
    
    public int getSize(){
    	return list.size();
    }
}

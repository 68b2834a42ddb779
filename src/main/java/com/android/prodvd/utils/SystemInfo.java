package com.android.prodvd.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Facts about the device's processor, passed to the engine.
 */
public class SystemInfo {
	/**
	 * This function returns the maximum CPU frequency
	 * as read from cpuinfo_max_freq
	 * @return integer value of CPU speed in kHz, or 0 if it could not be read
	 */

	public static int readCpuSpeed()
	{   
		int value=0;   
		String cmd = "";  
		try { 
			String[] args = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
			ProcessBuilder cmdp=new ProcessBuilder(args);  
			Process process = cmdp.start();
			InputStream in = process.getInputStream();  
			byte[] buff = new byte[1024]; 
			while (in.read(buff)!=-1)
				cmd += new String(buff);   in.close(); 
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// new String(buff) converts the whole 1024-byte buffer, so the NUL padding must be removed
		// by trim() before parsing.
		if(!cmd.trim().equals(""))value=Integer.parseInt(cmd.trim());  
		return value;
	}

	public enum CPU { ARM6, VFP, NEON, UNKNOWN}; 
	public static CPU CPU_TYPE =CPU.UNKNOWN;
	static {
		// Callers read CPU_TYPE directly, so it is detected once when the class loads.
		getProcessorType();
	}
	public static CPU getProcessorType() { 
		LogManager.writeDebug("ReadCPUinfo() called...");
		// Only a detected type is cached. When nothing matches, the result stays UNKNOWN and
		// cpuinfo is read again on every call.
		if(CPU_TYPE != CPU.UNKNOWN )return CPU_TYPE;

		String cmd = "";
		try {
			String[] args = {"/system/bin/cat", "/proc/cpuinfo"}; 
			ProcessBuilder cmdp=new ProcessBuilder(args);  
			Process process = cmdp.start();
			InputStream in = process.getInputStream();  
			byte[] buff = new byte[1024];
			while ( in.read(buff)!=-1) cmd += new String(buff);
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// An empty read of /proc/cpuinfo is treated as NEON, and that result is cached like a
		// detected one.
		if(cmd.equals("")){CPU_TYPE= CPU.NEON;return   CPU_TYPE;} 
		// Later matches override earlier ones, so armv6 wins over neon and neon over vfp. The
		// spaces around vfp match it only as a separate word.
		if(cmd.toLowerCase().indexOf(" vfp ") >=0) CPU_TYPE = CPU.VFP;
		if(cmd.toLowerCase().indexOf("neon") >=0) CPU_TYPE = CPU.NEON; 
		if(cmd.toLowerCase().indexOf("armv6") >=0) CPU_TYPE = CPU.ARM6;
		LogManager.writeDebug("CPU information ==  " + CPU_TYPE);
		return   CPU_TYPE;
	}
	/**
	 * @return processor core count (detected cpu information path) : such as 1, 2, 4
	 */
	private static int coreCount = -1;
	final static String path = "/sys/devices/system/cpu/cpu";
	public static int getProcessorCoreCount() {
		LogManager.writeDebug("getProcessorCoreCount() called...");
		// -1 means not yet counted. Counting probes cpu0, cpu1 and so on, and stops at the first
		// missing directory.
		if (coreCount != -1){
			LogManager.writeDebug("CPU core count: "+ coreCount);
			return coreCount;
		}
		else
		{
			coreCount = 0;
			while( true )
			{
				final File directory = new File( path + Integer.toString( coreCount ) );
				if( directory.exists() && directory.isDirectory() )
					coreCount++;
				else{
					LogManager.writeDebug("CPU core detected count: "+ coreCount);
					return coreCount;
				}
			}
		}
	}
}

/*
 * Stand-in for the host framework (see README): a named log printed to standard output. Trace
 * lines print only when the system property log.<name> is "trace".
 */
package javax.baja.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Log
{
  public static Log getLog(String name) { return logs.computeIfAbsent(name, Log::new); }

  public boolean isTraceOn() { return "trace".equals(System.getProperty("log." + name)); }

  public void trace(String msg) { if (isTraceOn()) print("TRACE", msg, null); }

  public void message(String msg) { print("MESSAGE", msg, null); }

  public void warning(String msg) { print("WARNING", msg, null); }

  public void error(String msg, Throwable e) { print("ERROR", msg, e); }

  private void print(String level, String msg, Throwable e)
  {
    synchronized (System.out)
    {
      System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [" + name + "] " + level + " " + msg);
      if (e != null) e.printStackTrace(System.out);
    }
  }

  private Log(String name) { this.name = name; }

  private final String name;
  private static final Map<String, Log> logs = new ConcurrentHashMap<>();
}

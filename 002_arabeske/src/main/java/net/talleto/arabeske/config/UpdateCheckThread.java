/*
 * Background thread that reads a remote text file line by line into an UpdateInfo. It sets status
 * 1 once the stream opens, then stores the whole text as the message with status 2. Any exception
 * sets status 3 instead.
 */
package net.talleto.arabeske.config;

class UpdateCheckThread extends Thread {

  private UpdateInfo info = null;

  public UpdateCheckThread(UpdateInfo info) {
    super();
    this.info = info;
  }

  public void run() {
    try {
      java.io.InputStream data = new java.net.URL("http://updates.example/updates.txt").openStream();
      info.setStatus(1);
      java.io.InputStreamReader stream = new java.io.InputStreamReader(data);
      java.io.BufferedReader linereader = new java.io.BufferedReader(stream);
      String result = "";
      String temp = null;
      while ((temp = linereader.readLine()) != null) {
        result += (temp+"\n");
      }
      linereader.close();
      info.setMessage(result);
      info.setStatus(2);
    }
    catch (Exception e) {
      info.setStatus(3);
    }
  }

}

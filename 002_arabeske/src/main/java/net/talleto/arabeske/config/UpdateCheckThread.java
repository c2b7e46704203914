package net.talleto.arabeske.config;

class UpdateCheckThread extends Thread {

  private UpdateInfo checker = null;

  public UpdateCheckThread(UpdateInfo checker) {
    super();
    this.checker = checker;
  }

  /**
   * Status 1 is set once the stream opens, before reading. Any exception, in connecting or
   * reading, sets status 3 and leaves the message unchanged. Every line, the last included, ends
   * with a newline.
   */
  public void run() {
    try {
      java.io.InputStream data = new java.net.URL("http://updates.example/updates.txt").openStream();
      checker.setStatus(1);
      java.io.InputStreamReader stream = new java.io.InputStreamReader(data);
      java.io.BufferedReader linereader = new java.io.BufferedReader(stream);
      String result = "";
      String temp = null;
      while ((temp = linereader.readLine()) != null) {
        result += (temp+"\n");
      }
      linereader.close();
      checker.setMessage(result);
      checker.setStatus(2);
    }
    catch (Exception e) {
      checker.setStatus(3);
    }
  }

}

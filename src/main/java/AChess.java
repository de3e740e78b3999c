/**
 * Supplies the applet information text on top of the shared chess applet behavior.
 */
public class AChess
	extends ChessBaseApplet
{
  public String getAppletInfo()
  {
    return
      "-= AChess =-\n" +
      "Copyright (c) 2002-2014 Example Games (www.games.example)\n" +
      "Version date 2012-06-26\n" +
      "Programming: John Smith\n" +
      "Graphics: Jane Roe";
  }
}

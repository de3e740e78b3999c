/*
 * Runs the chess client as an applet by filling in the base applet's hook methods. initApplet
 * creates the shared GameContext, and the other hooks put the text, sound and image managers on it
 * and then use it, so they rely on initApplet having run first. A screenState number picks what
 * updateUI builds: login, lobby, game or quit. setScreenState closes the old screen before it
 * switches. Piece images are cut from one sheet per set, and rotated and edge-shaded copies are
 * built from raw pixel arrays. Every string constant is produced when the class loads, through an
 * XOR routine.
 */
import com.playray.applet.AApplet;
import com.playray.client.ImageManager;
import com.playray.client.Parameters;
import com.playray.client.SoundManager;
import com.playray.client.TextManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

public class ChessBaseApplet
  extends AApplet
{
  /**
   * Created in initApplet from the result of isHostAllowed; setScreenState refuses every screen
   * change unless its isAllowed() returns true.
   */
  public Settings        settings;

  /**
   * Each string constant is passed through encodeChars and then decodeString when the class is
   * initialized; both are static, so these initializers work before any instance exists.
   */
  public static final String gameTitle
    = decodeString(encodeChars(""));
  // Prefixes.
  private static final String imagePrefix
    = decodeString(encodeChars(""));
  private static final String resourcePrefix
    = decodeString(encodeChars(""));
  /**
   * fontFamily must come before the Font constants below, because static initializers run in
   * textual order and the fonts read it.
   */
  private static final String fontFamily
    = decodeString(encodeChars(""));
  // Image set names.
  public static final String[] setNames = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars(""))
  };
  // Fonts.
  public static final Font plainFont       = new Font(fontFamily, 0, 16);
  /**
   * Style 1 is Font.BOLD and style 0 is Font.PLAIN; the sizes are in points.
   */
  public static final Font boldFont        = new Font(fontFamily, 1, 16);
  public static final Font smallBoldFont   = new Font(fontFamily, 1, 12);
  public static final Font smallFont       = new Font(fontFamily, 0, 12);
  // Colors.
  public static final Color backgroundColor     = new Color(176, 144, 112); // Dkbr
  public static final Color foregroundColor     = new Color(  0,   0,  96); // DkBu
  public static final Color paleColor           = new Color(224, 224, 255); // LgBu
  public static final Color tanColor            = new Color(192, 160, 128); // MdTn
  public static final Color whiteColor          = new Color(255, 255, 255); // wht
  public static final Color blackColor          = new Color(  0,   0,   0); // blk
  public static final Color darkRedColor        = new Color(192,   0,   0); // DkRd
  public static final Color redColor            = new Color(255,  64,  64); // Red
  public static final Color greenColor          = new Color( 64, 255,  64); // Grn
  public static final Color yellowColor         = new Color(224, 224,  32); // Yel
  public static final Color paleGreenColor      = new Color(144, 224, 144); // LgGn
  public static final Color paleRedColor        = new Color(224, 144, 144); // LgRd
  public static final Color brownColor          = new Color(192, 144, 112); // MdBr
  // Player panel and move log styles, from the palette above.
  public static final Color firstPlayerColor    = foregroundColor;
  public static final Color secondPlayerColor   = blackColor;
  public static final Font  nameFont            = plainFont;
  public static final Font  activeNameFont      = boldFont;
  public static final Font  warningFont         = smallBoldFont;
  public static final Color warningColor        = darkRedColor;
  public static final Color alertColor          = redColor;

  /**
   * Entries are read only by index, and each index carries its meaning, so inserting or removing
   * an entry shifts every later lookup. The low indices feed the host lists in isHostAllowed; the
   * higher ones build image names and the messages sent over the connection.
   */
  private static final String[] strings = new String[] {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
  };
  // Images.
  private Image[][][][] pieceImages;
  
  /**
   * The other hooks dereference appContext, so they depend on this method having created it.
   */
  public void initApplet(Parameters param)
  {
    // Store settings reference.
    settings = new Settings(isHostAllowed());

    // Set background and foreground colors of the applet.
    setBackground(backgroundColor);
    setForeground(foregroundColor);

    // Create main application context.
    appContext = new GameContext(this, param);

    // Set the initial application context size from the applet.
    Dimension size = getSize();
    // The size is copied once here; nothing in this class updates width and height afterwards.
    appContext.width = size.width;
    appContext.height = size.height;
  }

  public void textsLoadedNotify(TextManager texts)
  {
    appContext.textManager = texts;
  }

  public void defineSounds(SoundManager sounds)
  {
    appContext.soundManager = sounds;
  }
  
  /**
   * Keeps the image manager on the shared context, where rotateImage reads it later. Then
   * registers two fixed images and one image per entry of setNames.
   */
  public void defineImages(ImageManager images, String fileExt)
  {
    // Assign image manager.
    appContext.imageManager = images;

    images.defineImage(strings[84] );
    images.defineImage(strings[85]);
    // One image per set.
    for(int i = 0; i < setNames.length; i++)
    {
      images.defineImage(imagePrefix + setNames[i] + strings[86]);
    }
  }

  /**
   * Fills pieceImages as [set][row][piece][variant]. Each set's sheet is split into 6 columns by 2
   * rows, and every piece gets variant 0. Only piece index 5 also gets a rotated variant 1, so the
   * other variant-1 slots stay null.
   */
  public void createImages()
  {
    setBackground(strings[82]);
    // Separate the pieces of each set: 2 rows of 6 pieces.
    pieceImages = new Image[setNames.length][2][6][2];
    for(int i = 0; i < setNames.length; i++)
    {
      // The result is read as images[row][column], with j below 2 and k below 6.
      Image[][] images
        = im.separateImages(setNames[i] + strings[81],
                                      6, 2);

      for(int j = 0; j < 2; j++)
      {
        for(int k = 0; k < 6; k++)
        {
          pieceImages[i][j][k][0] = images[j][k]; // Normal.
          if(k == 5)
          {
            // rotateImage falls back to the unrotated image if the rotation throws.
            pieceImages[i][j][k][1] = rotateImage(pieceImages[i][j][k][0]); // Rotated.
          }
        }
      }
    }
    // Create shaded variants of the pieces in the fourth set.
    shadeAllImages(pieceImages[3]);
  }
  
  /**
   * Registers the secondary images. Each set gets four, and their final suffix depends on whether
   * the set index is below 2. Then come the fixed move log images, and last the names built from a
   * color part and a 1-based number: 2 by 2, then 2, then 2 by 4.
   */
  public void defineSecImages(ImageManager images, String fileExt)
  {
    // Define prefix.
    String prefix;

    images.defineImage( strings[53] );

    // Four images per set.
    for(int i = 0; i < setNames.length; i++)
    {
      // Sets 0 and 1 use one suffix and every later set uses the other.
      prefix = i < 2 ? strings[68]:strings[64];
      images.defineImage( imagePrefix + setNames[i] + strings[77]+prefix );
      images.defineImage( imagePrefix + setNames[i] + strings[78]+prefix );
      images.defineImage( imagePrefix + setNames[i] + strings[55]+prefix );
      images.defineImage( imagePrefix + setNames[i] + strings[73]+prefix );
    }
    images.defineImage( strings[80] );
    images.defineImage( strings[76] );
    images.defineImage( strings[60] );
    images.defineImage( strings[70] );
    images.defineImage( strings[57] );
    images.defineImage( strings[74] );
    images.defineImage( strings[61] );
    images.defineImage( strings[62] );
    images.defineImage( strings[71] );
    images.defineImage( strings[63] );
    images.defineImage( strings[75] );
    images.defineImage( strings[65] );
    images.defineImage( strings[72] );
    for(int i = 0; i < 2; i++)
    {
      for(int j = 0; j < 2; j++)
      {
        // For example, i = 1 and j = 0 give the second color part followed by the digit 1.
        images.defineImage( strings[67] + (i == 0 ? strings[58]:strings[69]) + "" + (j + 1) + strings[79] );
      }
    }
    for(int i = 0; i < 2; i++)
    {
      images.defineImage( strings[56] + (i == 0 ? strings[58]:strings[69]) + strings[79] );
    }
    for(int i = 0; i < 2; i++)
    {
      for(int j = 0; j < 4; j++)
      {
        images.defineImage( strings[54] + (i == 0 ? strings[59]:strings[66]) + "" + (j + 1) + strings[79] );
      }
    }
  }

  /**
   * If connect() reports failure, the applet is ended with end state 2.
   */
  public void connectToServer()
  {
    // Establish connection.
    if(!appContext.connect())
    {
      setEndState(2);
    }
  }
  
  /**
   * Resets the result fields and the context. It clears sessionRequested so that the next entry
   * into screen state 2 keeps any stored session, and then starts the context.
   */
  public void appletReady()
  {
    // Initialize.
    setResult(false, 0, true, true);
    sessionRequested = false;
    appContext.start();
  }

  public void destroyApplet()
  {
    // Close subviews.
    if(gamePanel != null)
    {
      gamePanel.close();
      gamePanel = null;
    }
    // Shut down application.
    appContext.destroy();
  }

  public boolean isDebug()
  {
    return(false);
  }
  
  /**
   * Rebuilds the content for the current screenState: 2 sends a login message and moves to state
   * 1, 3 shows the lobby, 4 shows the game, and 5 quits. The checks are separate ifs in rising
   * order, so a state set by one branch would be seen by a later one; state 2 sets 1, which no
   * branch handles. contentReady runs for every state except 5, which returns early.
   */
  public void updateUI(Object arg)
  {
    // Remove the current view.
    clearContent();

    if(screenState == 2)
    {
      // The session is dropped when this state is entered again.
      if(sessionRequested)
      {
        // The first entry after appletReady only sets the flag; each later entry removes the
        // stored session before hasSession is checked.
        param.removeSession();
      }
      else
      {
        sessionRequested = true;
      }
      // With a session, guest auto-login is switched off and the session value goes on the end of
      // the message; otherwise a different message with no session is sent. Both branches set
      // state 1 directly, without setScreenState, so no close logic runs.
      if(hasSession())
      {
        param.noGuestAutoLogin();
        appContext.connection.send(strings[92] + param.getSession());
        screenState = 1;
      }
      else
      {
        appContext.connection.send(strings[94]);
        screenState = 1;
      }
    }
    if(screenState == 3)
    {
      // Show the lobby.
      lobbyPanel = new LobbyPanel(appContext);
      // Both panels are placed at the origin and handed to the connection as well as added to the
      // content.
      lobbyPanel.setLocation(0, 0);
      appContext.connection.setLobbyPanel( lobbyPanel);
      addToContent(lobbyPanel);
    }
    if(screenState == 4)
    {
      // Initialize and show the game screen.
      gamePanel = new GamePanel(appContext);
      gamePanel.setLocation(0, 0);
      addToContent(gamePanel);
      appContext.connection.setGamePanel(gamePanel);
    }
    // Any pending result is sent before the quit message and the close. The connection steps run
    // only when a connection exists, and then the quit page is shown.
    if(screenState == 5)
    {
      // Quit the applet.
      setEndState(5);
      sendResult();
      if(appContext.connection != null)
      {
        appContext.connection.send(strings[93]);
        appContext.connection.close();
      }
      param.showQuitPage();
      return;
    }
    contentReady();
  }

  protected int getScreenState()
  {
    return(screenState);
  }
  /**
   * Ignores a request for the current state and any change while settings disallow it. Leaving the
   * lobby closes it. Leaving the game sends any pending result before the game panel is closed,
   * and then updateUI runs for the new state.
   */
  public void setScreenState(int state)
  {
    if(state == screenState || !settings.isAllowed())
    {
      return;
    }
    // Close the current screen.
    if(screenState == 3 && lobbyPanel != null)
    {
      lobbyPanel.close();
    }
    if(screenState == 4)
    {
      sendResult();
      gamePanel.close();
    }
    // Set the new UI state
    screenState = state;
    // Update screen
    callUpdateUI(null);
  }

  /**
   * Stores the result values; if "reset" is set, the application context
   * is reset as well.
   */
  protected void setResult(boolean success, int result, boolean reset, boolean reconnect)
  {
    resultOk = success;
    resultCode = result;
    if(reset)
    {
      // The context is reset before reconnect is stored; appletReady passes true here on every
      // start.
      appContext.reset();
    }
    this.reconnect = reconnect;
  }
  public boolean isResultOk()
  {
    return(resultOk);
  }
  public int getResultCode()
  {
    return(resultCode);
  }
  public boolean isReconnect()
  {
    return(reconnect);
  }
  
  /**
   * A one-shot read: the message is fetched first and then removed from param.
   */
  public String popWelcomeMessage()
  {
    String message = param.getWelcomeMessage();
    param.removeWelcomeMessage();
    return(message);
  }
  
  /**
   * A session counts as present whenever param.getSession() is not null.
   */
  protected boolean hasSession()
  {
    return(param.getSession() != null);
  }
  
  /**
   * The player methods below pass straight through to param; handlePlayerClick calls
   * showPlayerCard and drops its boolean result.
   */
  public boolean showPlayerCard(String playerName)
  {
    return(param.showPlayerCard(playerName));
  }
  
  public void showPlayerList(String[] names)
  {
    param.showPlayerList(names);
  }
  public void showPlayerListWinners(boolean[] flags)
  {
    param.showPlayerListWinners(flags);
  }
  
  public void removePlayerList()
  {
    param.removePlayerList();
  }

  // Image accessors.
  public Image getPieceImage(int set, int color, int type)
  {
    // Accessor for normal (i.e. non-rotated) image.
    return(getPieceImageVariant(set, color, type, false));
  }
  
  /**
   * set must be below setNames.length, color 0 or 1 and type 0 to 5. rotated selects variant 1,
   * which createImages fills only for type 5, so any other type returns null when rotated is true.
   */
  public Image getPieceImageVariant(int set, int color, int type, boolean rotated)
  {
    return(pieceImages[set][color][type][rotated ? 1:0]);
  }
  
  /**
   * A j of 0 or 90 maps to one of two fixed endings; any other value is added as decimal text, so
   * j = 45 adds "45".
   */
  public Image getSetImage(int i, int j)
  {
    return(im.get(setNames[i] + strings[87]
      + (j == 0 ? strings[89]: (j == 90 ? strings[88] : j + ""))));
  }
  
  public Image getCounterImage(int color, int index)
  {
    // Color 0 picks one color part and any other value picks the second. index is shifted to a
    // 1-based number, so index 0 adds "1".
    return(im.get(strings[90] + (color == 0 ? strings[58]:strings[69]) + "" + (index + 1)));
  }

  public Image getMarkerImage(int color)
  {
    return(im.get(strings[91] + (color == 0 ? strings[58]:strings[69])));
  }

  public Image getRankImage(int moveColor, int rank)
  {
    // Like getCounterImage, but it uses a different pair of color parts, and rank 0 adds "1".
    return(im.get(strings[83] + (moveColor == 0 ? strings[59]:strings[66]) + "" + (rank + 1)));
  }

  // The move log's images, mapped onto single images that defineSecImages defines.
  public Image getToggleImage(int state, int index)
  {
    // The four combinations of state 0 or not and index 0 or not pick four separate fixed names,
    // all registered in defineSecImages.
    return(im.get(state == 0 ? (index == 0 ? strings[80] : strings[76]) : (index == 0 ? strings[60] : strings[70])));
  }

  public Image getNotationImage(int state)
  {
    // State 0 picks one name and any other state picks the second; both are registered in
    // defineSecImages.
    return(im.get(state == 0 ? strings[57] : strings[74]));
  }

  public Image getScrollImage(int direction, int index)
  {
    // Like getToggleImage: direction and index pick one of four fixed names from defineSecImages.
    return(im.get(direction == 0 ? (index == 0 ? strings[61] : strings[62]) : (index == 0 ? strings[71] : strings[63])));
  }

  public void handlePlayerClick(String playerName)
  {
    showPlayerCard(playerName);
  }

  /**
   * This method returns true if both the code base host and the document
   * base host are allowed.
   */
  private boolean isHostAllowed()
  {
    // Allowed hosts.
    String domainPrefix    = strings[14];
    String sitePrefix      = strings[32];
    String innerPrefix     = strings[4];
    String[] domains       = new String[] {  strings[15],strings[2],strings[40] };
    String[] sites         = new String[] {
      strings[15],strings[2],strings[17],strings[40],strings[35]
      ,strings[37],strings[51],strings[19]
      ,strings[46],strings[24],strings[25]
      ,strings[20],strings[18],strings[11]
      ,strings[30],strings[22],strings[9]
      ,strings[39],strings[16],strings[44],strings[46]
      ,strings[1],strings[36],strings[26]
      ,strings[42],strings[49],strings[27]
      ,strings[23],strings[6],strings[0]
      ,strings[13],strings[38],strings[34]
      ,strings[45],strings[41],strings[48]
      ,strings[0],strings[7],strings[43]
      ,strings[47],strings[31],strings[12]
      ,strings[5],strings[8],strings[3]
      ,strings[33],strings[50],strings[29]
      ,strings[10],strings[21],strings[28]
    };
    String[] inner                = new String[] {  strings[15],strings[2] };
    // Both hosts are lowercased before matching, so case in the page or code base address does not
    // matter.
    String hostname               = getCodeBase().getHost().toLowerCase();
    String documentHost           = getDocumentBase().getHost().toLowerCase();
    // Each host is tested against three groups, each made of a prefix joined with a list of
    // suffixes. A match in any one group is enough for that host, and both hosts must match.
    // Entries repeated in sites only repeat a check.
    boolean codeBaseInnerAllowed  = matchesHostPattern(hostname,innerPrefix,inner);
    boolean codeBaseDomainAllowed     = matchesHostPattern(hostname,domainPrefix,domains);
    boolean codeBaseSiteAllowed       = matchesHostPattern(hostname,sitePrefix,sites);
    boolean documentBaseInnerAllowed  = matchesHostPattern(documentHost,innerPrefix,inner);
    boolean documentBaseDomainAllowed = matchesHostPattern(documentHost,domainPrefix,domains);
    boolean documentBaseSiteAllowed   = matchesHostPattern(documentHost,sitePrefix,sites);
    return(codeBaseInnerAllowed || codeBaseDomainAllowed || codeBaseSiteAllowed) && (documentBaseInnerAllowed || documentBaseDomainAllowed || documentBaseSiteAllowed);
  }
  /**
   * Returns true at the first suffix where host equals prefix plus suffix or ends with it. Because
   * endsWith also covers equality, the endsWith test alone decides. With a pattern of "b.c", both
   * "b.c" and "a.b.c" match. An empty postfix array gives false.
   */
  private boolean matchesHostPattern(String host,String prefix, String[] postfix)
  {
    for(int i = 0; i < postfix.length; i++)
    {
      if(host.equals("" + prefix + "" + postfix[i]))
      {
      return(true);
      }
      else
      if(host.endsWith("" + prefix + "" + postfix[i]))
      {
      return(true);
      }
    }
    return(false);
  }

  /**
   * Sends at most one pending result, and only when resultOk is set; when pollResult returns null,
   * nothing is sent.
   */
  private void sendResult()
  {
    if(isResultOk())
    {
      // Send the pending result message, if any.
      String msg = appContext.results.pollResult();
      if(msg != null)
      {
        appContext.connection.send(strings[52] + msg);
      }
    }
  }

  /**
   * Copies pixel (i, j) of the w by h source to row i, column h-1-j of an h by w target, a quarter
   * turn clockwise. With w = 3 and h = 2, source (0, 0) goes to index 0*2+1 = 1, the top-right
   * corner. This relies on defineImages having set appContext.imageManager. Any Exception or Error
   * returns the input unchanged.
   */
  private Image rotateImage(Image image)
  {
    // Called to create the image rotated by 90 degrees clockwise.
    try
    {
      int w = appContext.imageManager.getWidth( image );
      int h = appContext.imageManager.getHeight( image );
      int[] data = appContext.imageManager.getPixels( image, w, h );
      int[] newData = new int[w * h];
      for( int j = 0; j < h; j++ ) {
        for( int i = 0; i < w; i++ ) {
          // Row j becomes column h-1-j of the rotated image.
          newData[i * h + (h - 1 - j)] = data[j * w + i];
        }
      }
      return( appContext.imageManager.createImage( newData, h, w ) );
    }
    catch(Exception ex)
    {
    }
    catch(Error er)
    {
    }
    return(image);
  }
  
  /**
   * Replaces each non-null entry in place. If shading throws, the loops stop there: entries
   * already done stay shaded and the rest keep their original images.
   */
  private void shadeAllImages(Image[][][] images)
  {
    try
    {
      for(int i = 0; i < images.length; i++)
      {
        for(int j = 0; j < images[i].length; j++)
        {
          for(int k = 0; k < images[i][j].length; k++)
          {
            if(images[i][j][k] == null)
            {
              continue;
            }
            images[i][j][k] = shadeImage(images[i][j][k]);
          }
        }
      }
    }
    catch(Exception ex)
    {
      // Just don't shade images.
    }
    catch(Error er)
    {
      // Just don't shade images.
    }
  }
  private Image shadeImage(Image image)
  {
    // Create a shaded version of the given image.  The shade factor
    // is calculated for each opaque pixel based on the transparency of the
    // neighboring pixels.  A pixel which is completely surrounded by opaque
    // pixels is left unchanged, the more transparent neighbors a pixel has,
    // the more its opacity is lowered.  Pixels that are not fully opaque
    // become fully transparent.
    int w = image.getWidth(null);
    int h = image.getHeight(null);
    int[] data = im.getPixels(image, w, h);
    // newData starts as all zeros, so every pixel not written below stays fully transparent.
    int[] newData = new int[w * h];
    for( int j = 0; j < h; j++ )
    {
      for( int i = 0; i < w; i++ )
      {
        // Handle only fully opaque pixels.
        long alpha = (data[j * w + i] & 0xff000000L) >> 24;
        if(alpha == 255)
        {
          // Determine shading factor from the neighboring alpha mask.
          // It can range from 0 (opaque surrounding pixels) to 1.
          alpha -= (int)(alpha * edgeShadeFactor(data, w, h, i, j));
          // Lower the opacity and keep the color.
          newData[j * w + i] =
            (int)((alpha * 256 * 256 * 256) + (data[j * w + i] & 0x00FFFFFF));
        }
      }
    }
    return(im.createImage(newData, w, h));
  }
  /**
   * Neighbors outside the image count as transparent, so every opaque pixel on the border is
   * shaded. With all 8 neighbors transparent the sum is 6.8 and the factor is just below 1. Alpha
   * then becomes 255 - 254 = 1 instead of 0, which is what dividing by 6.8001 rather than 6.8
   * achieves.
   */
  private double edgeShadeFactor(int[] data, int width, int height, int i, int j)
  {
    // Determine the sum of weights of the transparent ones among the 8 surrounding neighbors.
    double result = 0;
    if(isTransparentPixel(data, width, height, i - 1, j - 1)) result += 0.7;
    if(isTransparentPixel(data, width, height, i,     j - 1)) result += 1.0;
    if(isTransparentPixel(data, width, height, i + 1, j - 1)) result += 0.7;
    if(isTransparentPixel(data, width, height, i - 1, j    )) result += 1.0;
    if(isTransparentPixel(data, width, height, i + 1, j    )) result += 1.0;
    if(isTransparentPixel(data, width, height, i - 1, j + 1)) result += 0.7;
    if(isTransparentPixel(data, width, height, i,     j + 1)) result += 1.0;
    if(isTransparentPixel(data, width, height, i + 1, j + 1)) result += 0.7;
    // The corner pixels are weighted 0.7 because they are farther away.
    // The sum is divided by slightly more than the sum of all
    // weights: 4 * 1.0 + 4 * 0.7 = 6.8.
    // We also use sqrt of the result, so even small amount of transparency
    // make the edge pixels get a very strong shading.
    return(Math.sqrt(result / 6.8001));
  }
  /**
   * Only alpha exactly 0 counts as transparent. The int shift is negative for high alpha, but
   * since it is only compared with 0 the sign does not matter. Coordinates outside the image
   * return true.
   */
  private boolean isTransparentPixel(int[] data, int width, int height, int i, int j)
  {
    if(i >= 0 && i < width && j >= 0 && j < height)
    {
      return((data[j * width + i] & 0xff000000) >> 24 == 0);
    }
    else
    {
      return(true);
    }
  }


  /**
   * Only a one-character string is changed, by an XOR with 'a'; empty and longer strings pass
   * through as plain character arrays.
   */
  private static char[] encodeChars(String string)
  {
    // Generate a character array from the string.
    char[] ac = string.toCharArray();
    // A single character is XORed with a fixed character.
    if(ac.length == 1)
    {
      ac[0] ^= 'a';
    }
    return ac;
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, so positions 0 and 5
   * share a key. Running it again on the result restores the input. The result is interned, so
   * equal decoded strings share one instance.
   */
  private static String decodeString(char[] ac)
  {
    // XOR each character with a key cycling over 5 values.
    for(int i = 0; i < ac.length; i++)
    {
      int k;
      switch(i % 5)
      {
        case 0:
          k = 61;
          break;
        case 1:
          k = 83;
          break;
        case 2:
          k = 47;
          break;
        case 3:
          k = 80;
          break;
        default:
          k = 97;
          break;
      }
      ac[i] ^= k;
    }
    return(new String(ac).intern());
  }

  /**
   * setResult is the only writer of these three result fields; they are read through the getters
   * and by sendResult.
   */
  private boolean   resultOk;
  private int       resultCode;
  private boolean   reconnect;
  private GameContext appContext;

  // UI sub views.
  private LobbyPanel  lobbyPanel;
  private GamePanel    gamePanel;

  /**
   * Holds a value from 1 to 5 as handled in updateUI. setScreenState changes it, and updateUI
   * changes it itself in state 2.
   */
  private int     screenState;
  /**
   * Cleared in appletReady and set on the first pass through state 2 in updateUI.
   */
  private boolean sessionRequested;

  public static boolean stopLoops = false;
}

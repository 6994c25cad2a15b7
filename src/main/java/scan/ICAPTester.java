/*
 * Runs an ICAP test client either as a one-shot command-line scan or as a Swing window. main
 * inspects the arguments. Three arguments whose service is not "interactive" make the constructor
 * itself parse the server string, hand the settings to an ICAPClient and print the scan result to
 * standard error, with no window built. Every other argument count or service schedules a visible
 * window on the event thread instead. In window mode the constructor builds the components first
 * and then fills the fields from the arguments. The Send button reads those fields back into the
 * same ICAPClient on each click and issues either an OPTIONS check or a file scan, depending on
 * which radio button is selected.
 */
package scan;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class ICAPTester
  extends JFrame
{
  private static final long serialVersionUID = -498592972026892049L;
  private JButton browseButton;
  /**
   * Local address passed to ICAPClient as the client IP. Both constructors resolve it from the
   * local host name and fall back to loopback if that lookup throws.
   */
  private String clientIP;
  private JFileChooser fileChooser;
  private JPanel filePanel;
  
  public static void main(String[] args)
  {
    // Three arguments are echoed. Two, or four and more, are reported as invalid along with the
    // usage text, but execution still continues below with the defaults. With zero or one argument
    // nothing is printed.
    if (args.length == 3) {
      System.err.println("Running with Options:" + args[0] + " " + args[1] + " " + args[2] + "\n\r");
    } else if ((args.length == 2) || (args.length >= 4)) {
      String arglist = "";
      for (String element : args) {
        arglist = arglist + " " + element;
      }
      System.err.println("Invalid Options:" + arglist + "\n\r" + "Usage: ICAPTester serverName<:serverPort> serviceName filepath or ICAPTester serverName<:port> \n\r" + "Defaults:         192.168.197.122:1344     avscan   C:\\Temp\\putty.exe \n\r");
    }
    // Defaults for server, service and file. The "interactive" service in slot 1 means a window is
    // opened unless a command-line scan overwrites that slot.
    final String[] myArgs = new String[3];
    myArgs[0] = "192.168.197.122:1344";
    myArgs[1] = "interactive";
    myArgs[2] = "C:\\Temp\\putty.exe";
    
    if (args.length == 3)
    {
      // a non-interactive service name runs a single scan on the command line
      if (!args[1].equals("interactive"))
      {
        // The constructor performs the whole scan synchronously and prints its result.
        // setVisible(false) is called on a frame whose components were never built. Copying
        // args[1] into myArgs[1] then makes the check below skip the window, so
        // {"scanhost:1344","avscan","file"} scans once and exits main.
        new ICAPTester(args).setVisible(false);
        myArgs[1] = args[1];
      }
      else
      {
        // With "interactive" as the service, the server and file arguments only prefill the window
        // fields.
        myArgs[0] = args[0];
        myArgs[2] = args[2];
      }
    }
    else if (args.length == 1) {
      myArgs[0] = args[0];
    }
    // Swing components are created and shown on the event dispatch thread, not on the main thread.
    if (myArgs[1].equals("interactive")) {
      EventQueue.invokeLater(new Runnable()
      {
        public void run()
        {
          new ICAPTester(myArgs).setVisible(true);
        }
      });
    }
  }
  
  /**
   * The field initializer runs before either constructor body, so the command-line path in the
   * constructor can already use it. The same client is reconfigured with setParams before every
   * request.
   */
  ICAPClient icapClient = new ICAPClient();
  private JLabel addressLabel;
  private JLabel portLabel;
  private JLabel serviceLabel;
  private JLabel profileLabel;
  private ButtonGroup methodGroup;
  private JRadioButton methodOPTIONS;
  private JRadioButton methodRESPMOD;
  private JPanel optionsPanel;
  private JTextArea outputArea;
  private JPanel outputPanel;
  private JScrollPane outputScrollPanel;
  private JTextField profileName;
  /**
   * Set only on the command-line path, as are serverAddressN, serverPortN, serviceNameN and
   * selectedFileN. The window path keeps these values in its text fields instead.
   */
  private String profileNameN;
  private JButton scanButton;
  private JTextField selectedFile;
  private String selectedFileN;
  private JTextField serverAddress;
  private String serverAddressN;
  private JPanel serverPanel;
  private JTextField serverPort;
  private String serverPortN;
  private JTextField serviceName;
  private String serviceNameN;
  /**
   * Position of the ':' in the server argument. The constructor then advances it by one so that it
   * marks the start of the port.
   */
  private int colonIndex;
  
  /**
   * clientIP is still null here, so the host lookup always runs. This constructor builds no
   * components and runs no scan.
   */
  public ICAPTester()
  {
    if (("".equals(this.clientIP)) || (this.clientIP == null) || ("127.0.0.1".equals(this.clientIP))) {
      try
      {
        this.clientIP = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e)
      {
        this.clientIP = "127.0.0.1";
      }
    }
  }
  
  public ICAPTester(String[] myArgs)
  {
    // indexOf gives -1 when the server argument carries no port.
    this.colonIndex = myArgs[0].indexOf(":");
    // Setting loopback makes the following condition true, so the host lookup always runs.
    // Loopback is kept only if that lookup throws UnknownHostException.
    this.clientIP = "127.0.0.1";
    if (("".equals(this.clientIP)) || (this.clientIP == null) || ("127.0.0.1".equals(this.clientIP))) {
      try
      {
        this.clientIP = InetAddress.getLocalHost().getHostAddress();
      }
      catch (UnknownHostException e)
      {
        this.clientIP = "127.0.0.1";
      }
    }
    if (myArgs[1].equals("interactive"))
    {
      // Must run before the setText calls below, because the text fields are null until it creates
      // them. It also writes clientIP into the output area, so clientIP has to be resolved first.
      initComponents();
      if (this.colonIndex != -1)
      {
        // For "scanhost:1344" the colon sits at index 8. The address becomes "scanhost", the index
        // moves to 9, and the port becomes "1344". Without a colon the whole argument is the
        // address and the port defaults to 1344.
        this.serverAddress.setText(myArgs[0].substring(0, this.colonIndex));
        this.colonIndex += 1;
        this.serverPort.setText(myArgs[0].substring(this.colonIndex, myArgs[0].length()));
      }
      else
      {
        this.serverAddress.setText(myArgs[0]);
        this.serverPort.setText("1344");
      }
      // Both "avscan" and "interactive" map to the service name "wwrespmod". Any other value is
      // used verbatim.
      if ((myArgs[1].equals("avscan")) || (myArgs[1].equals("interactive"))) {
        this.serviceName.setText("wwrespmod");
      } else {
        this.serviceName.setText(myArgs[1]);
      }
      this.profileName.setText("default");
      // Replaces the user-home path that initComponents put in this field.
      this.selectedFile.setText(myArgs[2]);
    }
    else
    {
      // Same host/port split as the window path, but it fills the N fields instead of text fields.
      if (this.colonIndex != -1)
      {
        this.serverAddressN = myArgs[0].substring(0, this.colonIndex);
        this.colonIndex += 1;
        this.serverPortN = myArgs[0].substring(this.colonIndex, myArgs[0].length());
      }
      else
      {
        this.serverAddressN = myArgs[0];
        this.serverPortN = "1344";
      }
      if (myArgs[1].equals("avscan")) {
        this.serviceNameN = "wwrespmod";
      } else {
        this.serviceNameN = myArgs[1];
      }
      this.profileNameN = "default";
      this.selectedFileN = myArgs[2];
      
      // Integer.parseInt throws NumberFormatException for a non-numeric or empty port. "scanhost:"
      // yields "", so the exception leaves the constructor and main, and no scan is sent.
      this.icapClient.setParams(this.serverAddressN, Integer.parseInt(this.serverPortN), this.serviceNameN, this.profileNameN, this.clientIP);
      String resultString = this.icapClient.scanFile(this.selectedFileN);
      
      // Command-line results go to standard error, followed by the server and client addresses
      // that were used.
      System.err.println("\n\rResult string from icapClient:" + resultString + "\n\r");
      System.err.println("ICAP Server: " + this.serverAddressN + ":" + this.serverPortN + "\r\n" + "Client IP: " + this.clientIP + "\r\n");
    }
  }
  
  private void browseButtonActionPerformed(ActionEvent evt)
  {
    // Guards on the source even though only the browse button is wired to this handler.
    if (evt.getSource() == this.browseButton)
    {
      // The dialog is modal, so this call returns only once the user approves or cancels.
      int retValue = this.fileChooser.showOpenDialog(this);
      // Cancelling leaves the current path untouched.
      if (retValue == JFileChooser.APPROVE_OPTION) {
        this.selectedFile.setText(this.fileChooser.getSelectedFile().toString());
      }
    }
  }
  
  private void initComponents()
  {
    this.methodGroup = new ButtonGroup();
    this.fileChooser = new JFileChooser();
    this.serverPanel = new JPanel();
    this.addressLabel = new JLabel();
    this.serverAddress = new JTextField();
    this.portLabel = new JLabel();
    this.serverPort = new JTextField();
    this.optionsPanel = new JPanel();
    this.serviceLabel = new JLabel();
    this.profileLabel = new JLabel();
    this.serviceName = new JTextField();
    this.profileName = new JTextField();
    this.methodRESPMOD = new JRadioButton();
    this.methodOPTIONS = new JRadioButton();
    this.filePanel = new JPanel();
    this.selectedFile = new JTextField();
    this.browseButton = new JButton();
    this.outputPanel = new JPanel();
    this.outputScrollPanel = new JScrollPane();
    this.outputArea = new JTextArea();
    this.scanButton = new JButton();
    
    // Directories can be chosen as well as files. The chosen path is later passed unchanged to
    // scanFile.
    this.fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    
    // Closing the window ends the JVM.
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setTitle("MWG ICAP Client");
    setMinimumSize(new Dimension(478, 335));
    setName("frame");
    
    this.serverPanel.setBorder(BorderFactory.createTitledBorder("ICAP Server"));
    this.serverPanel.setMaximumSize(new Dimension(224, 78));
    this.serverPanel.setMinimumSize(new Dimension(224, 78));
    
    this.addressLabel.setText("IP Address");
    
    this.serverAddress.setMaximumSize(new Dimension(90, 20));
    this.serverAddress.setMinimumSize(new Dimension(90, 20));
    this.serverAddress.setPreferredSize(new Dimension(90, 20));
    
    this.portLabel.setText("Port");
    
    this.serverPort.setMaximumSize(new Dimension(36, 20));
    this.serverPort.setMinimumSize(new Dimension(36, 20));
    this.serverPort.setPreferredSize(new Dimension(36, 20));
    
    // Horizontally, each label sits above its field in two columns, with a fixed 75-pixel gap on
    // the right. Vertically, the labels share one baseline row and the fields share the next.
    GroupLayout serverPanelLayout = new GroupLayout(this.serverPanel);
    this.serverPanel.setLayout(serverPanelLayout);
    serverPanelLayout.setHorizontalGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(serverPanelLayout.createSequentialGroup()
      .addGap(5, 5, 5)
      .addGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.serverAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.addressLabel))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.portLabel)
      .addComponent(this.serverPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addGap(75, 75, 75)));
    
    serverPanelLayout.setVerticalGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(serverPanelLayout.createSequentialGroup()
      .addGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.addressLabel).addComponent(this.portLabel))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(serverPanelLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.serverAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.serverPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    
    this.optionsPanel.setBorder(BorderFactory
      .createTitledBorder("ICAP Options"));
    this.optionsPanel.setMaximumSize(new Dimension(224, 97));
    this.optionsPanel.setMinimumSize(new Dimension(224, 97));
    this.optionsPanel.setPreferredSize(new Dimension(224, 97));
    
    this.serviceLabel.setText("Service");
    
    this.profileLabel.setText("Profile");
    
    this.serviceName.setMaximumSize(new Dimension(80, 20));
    this.serviceName.setMinimumSize(new Dimension(80, 20));
    this.serviceName.setPreferredSize(new Dimension(80, 20));
    
    this.profileName.setMaximumSize(new Dimension(80, 20));
    this.profileName.setMinimumSize(new Dimension(80, 20));
    this.profileName.setPreferredSize(new Dimension(80, 20));
    
    // RESPMOD starts selected, and the ButtonGroup keeps the two buttons exclusive. At most one of
    // the method branches in the Send handler therefore runs per click.
    this.methodGroup.add(this.methodRESPMOD);
    this.methodRESPMOD.setSelected(true);
    this.methodRESPMOD.setText("RESPMOD");
    this.methodRESPMOD.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        ICAPTester.this.methodRESPMODActionPerformed(evt);
      }
    });
    this.methodGroup.add(this.methodOPTIONS);
    this.methodOPTIONS.setText("OPTIONS");
    this.methodOPTIONS.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        ICAPTester.this.methodOPTIONSActionPerformed(evt);
      }
    });
    GroupLayout optionsPanelLayout = new GroupLayout(this.optionsPanel);
    this.optionsPanel.setLayout(optionsPanelLayout);
    // Service field, label and RESPMOD form the left column, with profile and OPTIONS on the
    // right. The rows are labels, then fields, then radio buttons.
    optionsPanelLayout
      .setHorizontalGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(optionsPanelLayout.createSequentialGroup()
      .addContainerGap()
      .addGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.serviceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.serviceLabel)
      .addComponent(this.methodRESPMOD))
      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
      .addGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.profileLabel)
      .addComponent(this.profileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.methodOPTIONS))
      .addContainerGap(32, Short.MAX_VALUE)));
    optionsPanelLayout
      .setVerticalGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(optionsPanelLayout.createSequentialGroup()
      .addGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.serviceLabel).addComponent(this.profileLabel))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.serviceName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.profileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(optionsPanelLayout
      .createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(this.methodRESPMOD)
      .addComponent(this.methodOPTIONS))
      .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    
    this.filePanel.setBorder(BorderFactory.createTitledBorder("File to Scan"));
    this.filePanel.setMaximumSize(new Dimension(224, 90));
    this.filePanel.setMinimumSize(new Dimension(224, 90));
    this.filePanel.setPreferredSize(new Dimension(224, 90));
    
    // Placeholder only: the constructor overwrites it with the file argument right after
    // initComponents returns.
    this.selectedFile.setText(System.getProperty("user.home"));
    this.selectedFile.setAutoscrolls(false);
    this.selectedFile.setMaximumSize(new Dimension(170, 20));
    this.selectedFile.setMinimumSize(new Dimension(170, 20));
    this.selectedFile.setPreferredSize(new Dimension(170, 20));
    
    this.browseButton.setText("Browse...");
    this.browseButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        ICAPTester.this.browseButtonActionPerformed(evt);
      }
    });
    GroupLayout filePanelLayout = new GroupLayout(this.filePanel);
    this.filePanel.setLayout(filePanelLayout);
    // The non-resizable parallel group stacks the path field above the Browse button, which is
    // aligned to the trailing edge.
    filePanelLayout
      .setHorizontalGroup(filePanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(filePanelLayout.createSequentialGroup()
      .addContainerGap()
      .addGroup(filePanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING, false)
      .addComponent(this.selectedFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.browseButton, 
      GroupLayout.Alignment.TRAILING))
      .addContainerGap()));
    filePanelLayout.setVerticalGroup(filePanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(filePanelLayout.createSequentialGroup()
      .addComponent(this.selectedFile, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(this.browseButton).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    
    this.outputPanel.setBorder(BorderFactory.createTitledBorder("Output"));
    this.outputPanel.setMinimumSize(new Dimension(228, 324));
    this.outputPanel.setPreferredSize(new Dimension(228, 324));
    
    this.outputArea.setColumns(20);
    this.outputArea.setRows(5);
    // The first line of output shows the client IP, which is why clientIP must already be resolved
    // when this runs.
    this.outputArea.setText(this.clientIP);
    this.outputScrollPanel.setViewportView(this.outputArea);
    
    GroupLayout outputPanelLayout = new GroupLayout(this.outputPanel);
    this.outputPanel.setLayout(outputPanelLayout);
    outputPanelLayout.setHorizontalGroup(outputPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.outputScrollPanel, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE));
    
    outputPanelLayout.setVerticalGroup(outputPanelLayout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.outputScrollPanel, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE));
    
    this.scanButton.setText("Send");
    this.scanButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        ICAPTester.this.scanButtonActionPerformed(evt);
      }
    });
    // The three settings panels stack in a left column with Send beneath them. The output panel
    // fills the rest on the right and is the only part that grows with the window.
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout
      .createSequentialGroup()
      .addContainerGap()
      .addGroup(layout
      .createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addGroup(layout
      .createParallelGroup(
      GroupLayout.Alignment.LEADING, false)
      .addComponent(this.filePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.serverPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addComponent(this.optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      .addComponent(this.scanButton))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(this.outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addContainerGap()));
    layout
      .setVerticalGroup(layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout
      .createSequentialGroup()
      .addContainerGap()
      .addGroup(
      layout
      .createParallelGroup(GroupLayout.Alignment.LEADING)
      .addComponent(this.outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
      .addGroup(
      layout.createSequentialGroup()
      .addComponent(this.serverPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(
      LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(this.optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addGap(6, 6, 6)
      .addComponent(this.filePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(
      LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(this.scanButton)
      .addContainerGap()))));
    
    // Sizes the frame to its components' preferred sizes, bounded below by the 478x335 minimum set
    // earlier.
    pack();
  }
  
  /**
   * An ActionEvent fires on every click, even on an already selected button, so the selection is
   * checked. JPanel.setEnabled does not cascade to children, which is why the path field and
   * button are disabled one by one.
   */
  private void methodOPTIONSActionPerformed(ActionEvent evt)
  {
    if (this.methodOPTIONS.isSelected())
    {
      this.filePanel.setEnabled(false);
      this.browseButton.setEnabled(false);
      this.selectedFile.setEnabled(false);
    }
  }
  
  /**
   * Mirror of the OPTIONS handler: it re-enables the file controls so a path can be chosen again.
   */
  private void methodRESPMODActionPerformed(ActionEvent evt)
  {
    if (this.methodRESPMOD.isSelected())
    {
      this.filePanel.setEnabled(true);
      this.browseButton.setEnabled(true);
      this.selectedFile.setEnabled(true);
    }
  }
  
  /**
   * Runs on the event thread for each Send click, and all output is appended after what is already
   * in the area.
   */
  private void scanButtonActionPerformed(ActionEvent evt)
  {
    this.outputArea.append("clientIP:" + this.clientIP + "\n\r");
    // The settings are re-read from the fields on every click, so edits take effect immediately. A
    // non-numeric port makes parseInt throw here, ending the handler after only the clientIP line
    // has been appended.
    this.icapClient.setParams(this.serverAddress.getText(), Integer.parseInt(this.serverPort.getText()), this.serviceName.getText(), this.profileName.getText(), this.clientIP);
    // The two checks are independent, but the button group allows only one of them to be true.
    if (this.methodOPTIONS.isSelected())
    {
      this.outputArea.append("--Checking OPTIONS--\n\r");
      this.outputArea.append(this.icapClient.optionsCheck());
      this.outputArea.append("--done--\n\r");
    }
    if (this.methodRESPMOD.isSelected())
    {
      this.outputArea.append("--Sending:\"" + this.selectedFile.getText() + "\"--\n\r");
      // Sends the path currently shown in the field, which may have been typed by hand rather than
      // chosen through Browse.
      String resultString = this.icapClient.scanFile(this.selectedFile.getText());
      this.outputArea.append("resultString=" + resultString + "\n\r");
      // The raw result string is shown first, then the code that ICAPClient extracts from that
      // same string.
      this.outputArea.append("resultCode=" + this.icapClient.resultCode(resultString) + "\n\r");
      this.outputArea.append("--done--\n\r");
    }
  }
}

/*
 * Uploads the batch and closes the file before any policy work, so a bad IP argument fails only
 * after the upload has run. The policy is checked against the same region, client id and domain it
 * was built from before it is printed.
 */
import com.a9.cloudsearch.access.util.Effect;
import com.a9.cloudsearch.access.util.IpFormatter;
import com.a9.cloudsearch.service.util.AccessPolicyHelper;
import com.a9.cloudsearch.service.util.ArnHelper;
import com.a9.cloudsearch.service.util.CSDataUploader;
import com.a9.cloudsearch.service.util.CSDocServiceConstants;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Uploads a document batch to a domain's document endpoint, then prints an access policy that lets
 * the given IPs search the domain.
 * Arguments: endpoint batch-file region client-id domain ip...
 */
public class UploadExample {
  public static void main(String[] args) throws Exception {
    BasicConfigurator.configure();
    Logger.getRootLogger().setLevel(Level.INFO);

    // Any file not ending in ".xml", in any case, is sent as JSON: "docs.XML" goes as XML and
    // "docs.txt" as JSON.
    String format = args[1].toLowerCase().endsWith(".xml") ? "XML" : "JSON";
    boolean accepted;
    try (InputStream batch = new FileInputStream(args[1])) {
      // The 3 is the retry count. Once the retries run out, this throws IOException rather than
      // returning false.
      accepted = CSDataUploader.sendWithRetry(args[0] + CSDocServiceConstants.URL_PATH, batch, format, 3, 2);
    }
    System.out.println(accepted ? "The batch was accepted." : "The batch was not accepted.");

    String region = args[2], clientId = args[3], domain = args[4];
    List<String> ips = new ArrayList<String>();
    for (int i = 5; i < args.length; i++) {
      ips.add(IpFormatter.parse(args[i]).toString());
    }
    String arn = ArnHelper.getArn(region, clientId, domain, ArnHelper.Service.search);
    String policy = AccessPolicyHelper.buildAccessPolicy(ArnHelper.Service.search, arn, ips, Effect.Allow);
    AccessPolicyHelper.validate(policy, region, clientId, domain);
    System.out.println(policy);
  }
}

/*
 * Collects product descriptors from manifest resources on the class path. The manifest file name
 * is resolved once from a system property, falling back to a decoded default. findManifests asks
 * the class loader for every resource at a decoded directory prefix plus that name and wraps each
 * URL in a ManifestResource. getItems has each resource split its text into sections and keeps
 * those whose product-name value equals this finder's productName. It pairs each kept section with
 * the resource's URL text in a ProductDescriptor. accept lets the same object act as a FileFilter
 * that matches paths ending in the manifest name.
 */
package com.teamdev.jxbrowser.chromium.internal;

import com.teamdev.jxbrowser.chromium.ItemProvider;
import com.teamdev.jxbrowser.chromium.ProductDescriptor;
import com.teamdev.jxbrowser.chromium.StringCodec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

final class ProductManifestFinder implements ItemProvider, FileFilter {

  /**
   * Resolved once when the class loads and shared by getItems and accept.
   */
  private static final String manifestName = resolveManifestName();

  private final String productName;

  private static String resolveManifestName() {
    // The decoded string is both the system property key and its default, so when the property is
    // unset the key itself is the manifest name.
    String s = StringCodec.decode("-3pfdgyy7iw30e180852lch6dp");
    // Any exception from reading the property, such as a SecurityException, is swallowed and the
    // decoded default is kept.
    try {
      s = System.getProperty(s, s);
    } catch (Exception e) {
    }
    return s;
  }

  ProductManifestFinder(String productName) {
    this.productName = productName;
  }

  public final List getItems() {
    LinkedList list;
    Iterator iterator1;
    list = new LinkedList();
    Collection collection = findManifests(manifestName);
    for (iterator1 = collection.iterator(); iterator1.hasNext();) {
      ManifestResource resource = (ManifestResource) iterator1.next();
      // readProducts returns an empty list on an I/O failure, so a resource that cannot be read
      // adds no descriptors.
      Iterator iterator = resource.readProducts().iterator();
      while (iterator.hasNext()) {
        StringCodec man = (StringCodec) iterator.next();
        ProductDescriptor productDescriptor = new ProductDescriptor(man,
            resource.urlText);
        list.add(productDescriptor);
      }
    }

    return ((List) (list));
  }

  /**
   * The parameter shadows the static field, which is why the field is qualified below; only the
   * path is lower-cased before the suffix test.
   */
  public final boolean accept(File manifestName) {
    String lowerCaseFileName = manifestName.getAbsolutePath();
    return lowerCaseFileName.toLowerCase().endsWith(ProductManifestFinder.manifestName);
  }

  private Collection<ManifestResource> findManifests(String manifestName) {
    Collection<ManifestResource> list = new LinkedList<ManifestResource>();
    StringBuilder manifestBuilder = new StringBuilder(StringCodec.decode("-asu0f8zb2yey"));
    manifestBuilder.append('/');
    manifestBuilder.append(manifestName);
    try {
      // getResources yields one URL per matching entry across all class path roots, so the same
      // manifest in two jars gives two resources.
      Enumeration<URL> resources = getClass().getClassLoader().getResources(manifestBuilder.toString());
      while (resources.hasMoreElements()) {
        URL url = resources.nextElement();
        // The constructor rejects a null productName, so a finder built with null fails here on
        // the first URL found, not when it is created.
        ManifestResource resource = new ManifestResource(productName, url);
        list.add(resource);
      }
    } catch (IOException ignore) {
      // do nothing
    }
    // If getResources throws, the resources gathered before the failure are still returned.
    return list;
  }

  private static final class ManifestResource {

    private final String urlText;

    private final URL resourceUrl;

    private final String productName;

    private ManifestResource(String productName, URL url) {
      if (productName == null)
        throw new IllegalArgumentException("Product Name cannot be null.");
      if (url == null)
        throw new IllegalArgumentException("URL cannot be null.");
      this.resourceUrl = url;
      this.productName = productName;
      this.urlText = url.toString();
    }

    /**
     * Reads the file in blocks of 11 lines. A block counts as a section if any line starts with
     * the first marker, and each line starting with the second marker stretches the block by two
     * lines. For example, one such line makes a 13-line block.
     */
    private List<StringCodec> readProducts() {
      List<StringCodec> list = new LinkedList<StringCodec>();
      try {
        InputStream in = resourceUrl.openStream();
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader buf = new BufferedReader(reader);
        String currentLine;
        boolean stop = false;
        while (!stop) {
          boolean activeSection = false;
          StringBuilder builder = new StringBuilder();
          int maxLines = 11;
          int i = 0;
          for (; i < maxLines; i++) {
            currentLine = buf.readLine();
            if (currentLine == null) {
              stop = true;
              break;
            }

            if (currentLine.startsWith(StringCodec.decode("2s9ygje"))) {
              activeSection = true;
            }
            if (currentLine.startsWith(StringCodec.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
              maxLines += 2;
            }
            builder.append(currentLine).append('\n');
          }

          boolean nextLineEmpty = true;

          // The extra line is peeked only when the block was not stretched. If it starts with the
          // second marker, it and the line after it join the block.
          if (maxLines == 11 && (currentLine = buf.readLine()) != null) {
            nextLineEmpty = currentLine.length() != 0;
            if (currentLine.startsWith(StringCodec.decode("-1klba9o9enzdhkxsqlsitm8cm"))) {
              builder.append(currentLine).append('\n');
              builder.append(buf.readLine()).append('\n');
            }
          }
          // A block cut short by end of stream is never parsed, so a final section with fewer
          // lines than its block size is dropped.
          if (!stop) {
            if (activeSection) {
              // getBytes here and the InputStreamReader above both use the platform default
              // charset.
              InputStream localInputStream = new ByteArrayInputStream(builder.toString().getBytes());
              StringCodec manifest = new StringCodec(localInputStream);
              String sectionProductName = manifest.getValue(StringCodec.decode("1q7n272qd84"));
              // A section without the product-name value yields null, which never equals
              // productName, so it is skipped.
              if (productName.equals(sectionProductName))
                list.add(manifest);
            }
            if (nextLineEmpty) {
              if ((currentLine = buf.readLine()) == null)
                stop = true;
            }
          }
        }
      } catch (IOException e) {
        // Any IOException discards the sections already collected.
        return new ArrayList<StringCodec>();
      }
      return list;
    }

  }

}

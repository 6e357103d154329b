/*
 * Exercises SparqlQueryExecutor.main and DumpAll.main end to end: each test writes small RDF and
 * query files into a per-test temporary folder, runs the tool through output() with swapped
 * standard streams, and checks the printed text. The Turtle data types rex only as a Dog, with Dog
 * a subclass of Animal, while the N-Triples data types tom directly as an Animal, so rex appearing
 * for an Animal query depends on subclass inference.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SparqlToolTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private static final String EX = "http://example.org/";

  /**
   * The file is created under the rule's folder, which JUnit deletes after each test; a name can
   * be used only once per test because newFile fails if the file already exists.
   */
  private String file(String name, String text) throws Exception {
    File f = dir.newFile(name);
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return f.getPath();
  }

  private String turtle() throws Exception {
    return file("a.ttl", "@prefix ex: <" + EX + "> .\n"
	+ "@prefix rdfs: <http://www.w3.org/2000/01/rdf-schema#> .\n"
	+ "ex:Dog rdfs:subClassOf ex:Animal .\nex:rex a ex:Dog .\n");
  }

  private String triples(String name) throws Exception {
    return file(name, "<" + EX + "tom> <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> <"
	+ EX + "Animal> .\n");
  }

  private interface Job {
    void run() throws Exception;
  }

  // Runs a job with the given standard input and returns what it printed.
  private static String output(String stdin, Job job) throws Exception {
    // The real streams are saved so the finally block can restore them even when the job throws;
    // otherwise later tests would print into this buffer.
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
    try {
      job.run();
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void queryFileRunsOverAllDataFilesWithInference() throws Exception {
    // The last argument is read as the query file and the earlier ones as data files, so both tom
    // and rex must match.
    String[] args = { turtle(), triples("b.nt"),
	file("q.sparql", "SELECT ?x WHERE { ?x a <" + EX + "Animal> }") };
    String printed = output("", () -> SparqlQueryExecutor.main(args));
    assertTrue(printed, printed.contains("<" + EX + "tom>"));
    assertTrue(printed, printed.contains("<" + EX + "rex>"));
  }

  @Test
  public void queryOnStandardInputEndsAtDoubleReturn() throws Exception {
    String[] args = { turtle() };
    // One blank line, after SELECT ?x, stays inside the query, while the two that follow WHERE end
    // it, so the trailing text is never parsed.
    String printed = output("SELECT ?x\n\nWHERE { ?x a <" + EX + "Dog> }\n\n\nnot a query\n",
	() -> SparqlQueryExecutor.main(args));
    // Carriage returns are dropped so the exact comparison also holds where lines end in CRLF.
    assertEquals("( ?x = <" + EX + "rex> )\n", printed.replace("\r", ""));
  }

  @Test
  public void loneQueryFilePrintsUsage() throws Exception {
    // A single argument is expected to produce the usage line rather than a query run.
    String[] args = { file("q.sparql", "not a query") };
    String printed = output("", () -> SparqlQueryExecutor.main(args));
    assertTrue(printed, printed.startsWith("sparqltool.jar data-files [query.sparql]"));
  }

  @Test
  public void dumpAllWritesEveryFileAsOneRdfXmlDocument() throws Exception {
    String[] args = { turtle(), triples("b.nt") };
    String printed = output("", () -> DumpAll.main(args));
    Model back = ModelFactory.createDefaultModel();
    back.read(new ByteArrayInputStream(printed.getBytes(StandardCharsets.UTF_8)), null,
	ModelLoader.DataFormats.rdfxml.lang);
    // Two triples come from the Turtle file and one from the N-Triples file; an inferred triple
    // such as rex being an Animal would push the count above 3.
    assertEquals(3, back.size());
    assertTrue(back.containsResource(back.createResource(EX + "tom")));
    assertTrue(back.containsResource(back.createResource(EX + "rex")));
  }

  @Test
  public void loadDataInAGivenFormatIgnoresTheExtension() throws Exception {
    SparqlQueryExecutor sqe = new SparqlQueryExecutor();
    // The .data extension names no syntax, so the explicit N-Triples format is what lets this file
    // parse.
    sqe.loadData(triples("b.data"), ModelLoader.DataFormats.nt);
    String printed = output("", () -> sqe.executeQuery("SELECT ?x WHERE { ?x a <" + EX + "Animal> }"));
    assertTrue(printed, printed.contains("<" + EX + "tom>"));
  }
}

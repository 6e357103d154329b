/*
 * Runs one SPARQL SELECT query over RDF data files loaded from the command line and prints each
 * result row. The data goes into a ModelLoader's model, which an OWL inference model wraps, so
 * queries can match inferred triples as well as loaded ones. The query text comes from a trailing
 * argument ending in ".sparql" if there is one, and otherwise from standard input.
 */
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.reasoner.ReasonerRegistry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SparqlQueryExecutor {

  private ModelLoader loader;
  /**
   * Built once in the constructor over the loader's model, and every query runs against it.
   */
  private InfModel imodel = null;

  public SparqlQueryExecutor() {
    loader = new ModelLoader();
    imodel = ModelFactory.createInfModel(ReasonerRegistry.getOWLReasoner(),
	loader.getModel());
  }

  public void loadData(String rdfFile) {
    loader.loadData(rdfFile);
  }

  public void loadData(String rdfFile, ModelLoader.DataFormats format) {
    loader.loadData(rdfFile, format);
  }

  /**
   * The query is always run as a SELECT, and each solution is printed with its toString on its own
   * line; the finally block closes the execution even if iteration throws.
   */
  public void executeQuery(String queryString) throws IOException {
    Query query = QueryFactory.create(queryString);

    // Execute the query and obtain results
    QueryExecution qexec = QueryExecutionFactory.create(query, imodel);
    try {
      ResultSet results = qexec.execSelect();

      while (results.hasNext()) {
	QuerySolution solution = results.next();

	System.out.println(solution.toString());
      }

    } finally {
      qexec.close();
    }

  }

  // Reads lines until two consecutive empty lines (or end of input)
  private static String readCommand(InputStream is) throws IOException {
    BufferedReader inread = new BufferedReader(new InputStreamReader(is));
    String line = "";
    boolean emptyLine = true;
    StringBuilder query = new StringBuilder();
    do {
      // Records whether the previous line was blank, so the loop stops after two blank lines in a
      // row. Because line starts as "", a blank first line also ends reading at once.
      emptyLine = line.length() == 0;
      line = inread.readLine();
      if (line == null) {
	break;
      }
      // Blank lines are never appended, so a single blank line inside the query is dropped.
      if (line.length() != 0) {
	query.append(line);
	query.append("\n");
      }
    } while (line.length() != 0 || !emptyLine);
    return query.toString();
  }

  private static String readFile(String filePath) throws IOException {
    File file = new File(filePath);
    // The buffer is sized to the file length and filled by one read, then decoded with the
    // platform default charset.
    byte[] buffer = new byte[(int) file.length()];
    BufferedInputStream f = new BufferedInputStream(new FileInputStream(file));
    try {
      f.read(buffer);
    } finally {
      f.close();
    }
    return new String(buffer);
  }

  private static void loadModel(SparqlQueryExecutor sqe, String[] files,
      int start, int end) {
    // The range is inclusive of end.
    for (int i = start; i <= end; i++) {
      sqe.loadData(files[i]);
    }
  }

  public static void main(String[] args) throws IOException {
    SparqlQueryExecutor sqe = new SparqlQueryExecutor();
    String queryFile = args.length == 0 ? null : args[args.length - 1];
    int end = args.length - 1;
    int start = 0;
    boolean queryOnStdIn = true;
    // Only an extension of exactly "sparql" marks a query file. For example, args "a.ttl q.sparql"
    // give end=0 and read the query from q.sparql, while "a.ttl b.rdf" load both files and read
    // the query from stdin.
    if (queryFile != null && queryFile.lastIndexOf('.') != -1) {
      String ext = queryFile.substring(queryFile.lastIndexOf('.') + 1);
      if (ext.equals("sparql")) {
	end = args.length - 2;
	queryOnStdIn = false;
      }
    }

    // Having no arguments, or only a query file, leaves end at -1, so the usage text is printed.
    if (end - start < 0) {
      System.out
	  .println("sparqltool.jar data-files [query.sparql]\n\n\tdata-files are rdf files (recognized extensions: ttl, rdf, n3, nt)\n\t[query.sparql] an optional query file with \"sparql\" as extension.\n\n\tIf no query file is specified, the query is read on standard input until double-return.");
      return;
    }

    loadModel(sqe, args, start, end);

    String queryString;

    if (queryOnStdIn) {
      queryString = readCommand(System.in);
    } else {
      queryString = readFile(queryFile);
    }
    sqe.executeQuery(queryString);
  }
}

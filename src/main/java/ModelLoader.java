import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.FileManager;

public class ModelLoader {

  // Syntax names as Jena reads and writes them.
  public enum DataFormats {
    rdfxml("RDF/XML"), ttl("TURTLE"), n3("N3"), nt("N-TRIPLE");

    public final String lang;

    DataFormats(String lang) {
      this.lang = lang;
    }
  }

  // One model per loader: every file loaded merges into it.
  private Model model = ModelFactory.createDefaultModel();

  public Model getModel() {
    return model;
  }

  // The syntax is told by the file's extension.
  public void loadData(String rdfFile) {
    FileManager.get().readModel(model, rdfFile);
  }

  public void loadData(String rdfFile, DataFormats format) {
    FileManager.get().readModel(model, rdfFile, format.lang);
  }
}

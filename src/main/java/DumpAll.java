/*
 * Loads every file named on the command line into one model and writes the merged model to
 * standard output as RDF/XML.
 */
import java.io.IOException;

public class DumpAll {
    public static void main(String[] args) throws IOException {
	ModelLoader loader = new ModelLoader();
	if (args.length == 0) {
	    System.out.println("sparqltool.jar data-files");
	    return;
	}
	
	for (String file : args) {
	    loader.loadData(file);
	}
	loader.getModel().write(System.out, ModelLoader.DataFormats.rdfxml.lang); 
    }
}

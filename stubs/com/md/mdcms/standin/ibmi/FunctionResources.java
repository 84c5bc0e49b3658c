// Writes the plug-in's function resources from the IBM i stand-in's data, so that both agree:
// res/A.FUN.LIST.mdcms (the function list, a Java-serialized Operation) and res/<function>.mdcms
// (each function's FunctionDetail), in the form controller/Controller reads them. They are the
// stand-in's answers to A.FUN.LIST and A.FUN.DET, read with the plug-in's own XML reader.
// Run from the project root:
//   java -cp target/classes:$(cat target/cp.txt) com.md.mdcms.standin.ibmi.FunctionResources \
//     stubs/com/md/mdcms/standin/ibmi/standin-data.txt src/main/resources/res
package com.md.mdcms.standin.ibmi;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.md.mdcms.controller.XmlStreamController;
import com.md.mdcms.model.FunctionDetail;
import com.md.mdcms.model.Operation;

public final class FunctionResources {

	private FunctionResources() {
	}

	public static void main(String[] args) throws Exception {
		Store store = Store.read(Paths.get(args[0]));
		StoreResponder responder = new StoreResponder(store);
		Path res = Files.createDirectories(Paths.get(args[1]));
		write(res.resolve("A.FUN.LIST.mdcms"), ask(responder, "A.FUN.LIST", ""));
		for (String function : store.functions.keySet()) {
			FunctionDetail detail = new FunctionDetail();
			detail.setOperation(ask(responder, "A.FUN.DET", "<container type=\"KEYLIST\"><key id=\"MDFUN\" value=\"" + function + "\"/></container>"));
			detail.generateDetails();
			write(res.resolve(function + ".mdcms"), detail);
		}
	}

	private static Operation ask(StoreResponder responder, String function, String containers) {
		String reply = responder.respond("<operation><container type=\"GLOBAL\"><field id=\"FUNCTION\" value=\"" + function + "\"/></container>" + containers + "</operation>", "");
		return (Operation) XmlStreamController.readResponseFromSource(Operation.class, reply);
	}

	private static void write(Path file, Object object) throws IOException {
		try (OutputStream out = Files.newOutputStream(file); ObjectOutputStream objects = new ObjectOutputStream(out)) {
			objects.writeObject(object);
		}
	}
}

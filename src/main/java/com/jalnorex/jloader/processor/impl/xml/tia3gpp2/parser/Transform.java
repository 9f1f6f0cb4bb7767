/*
 * Stand-alone driver that parses a statistics XML file with a GroupConfigGenerator as the data
 * handler and sends the handler's debug output to result.txt. `process` configures a counter group
 * dictionary from the file path and wraps it, the model factory and the handler in an environment.
 * It then gives XMLController a reader over the file. `main` sets up basic log4j output, runs
 * `process` on statsfile.xml in the working directory and prints the elapsed time.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DataHandlerTimers;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.SimpleDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl.BasicVersionNameDetector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class Transform {

	public void process(String file) throws JLoaderException {
		BufferedReader freader = null;
		BufferedWriter writer = null;
		
		try {
			BaseModelFactory bmf = new BaseModelFactory();
			IDataHandler dataHandler = new GroupConfigGenerator();
			// the counter group mappings come from the database (system properties db.*)
			ProcessorConfiguration config = new ProcessorConfiguration();
			// The detector class is named before `configure` runs, so the dictionary can use it
			// while configuring.
			config.addProperty("version-detector-class", BasicVersionNameDetector.class.getName());
			CounterGroupDictionary dictionary = new CounterGroupDictionary();
			dictionary.configure(config, file);
			SimpleDataHandlerEnv env = new SimpleDataHandlerEnv(dataHandler,
					null,
					dictionary,
					bmf, // modelFactory,
					new Properties(), // Properties props,
					new DataHandlerTimers(), // IDataHandlerTimers dataHandlerTimers,
					null
			);
			// The writer is opened before parsing so the handler can write to it for the whole
			// parse; both streams are closed in finally, and any exception from closing is
			// ignored.
			writer = new BufferedWriter(new FileWriter("result.txt"));
			dataHandler.setDebugWriter(writer);
			XMLController controller = new XMLController(env);
			freader = new BufferedReader(new FileReader(file));
			controller.parse(freader);
		}
		catch (FileNotFoundException fnfe) {
			// Missing-file, SAX and IO errors are printed and not rethrown; only a
			// JLoaderException reaches the caller.
			System.out.println("File not found! " + file);
		}
		catch (SAXException e) {
			System.out.println("XML (SAX) error: " + e.getMessage());
			e.printStackTrace();
			// The cause is printed as well because XMLController wraps adapter exceptions in
			// SAXException.
			Throwable cause = e.getCause();
			if (cause != null) {
				cause.printStackTrace();
			}

		}
		catch (IOException ie) {
			System.out.println("IO error: " + ie.getMessage());
		}
		finally {
			try {
				freader.close();
			}
			catch (Exception e) {
			}
			try {
				writer.close();
			}
			catch (Exception e) {
			}
		}

	}

	public static void main(String[] args) {
		
		Logger.getRootLogger();
		BasicConfigurator.configure();
		long startTime = System.currentTimeMillis();
		Transform test = new Transform();
		try {
			test.process("statsfile.xml");
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		// Milliseconds are turned into seconds, e.g. 1500 ms prints 1.5s.
		double duration = ((endTime - startTime) / 1000.0);
		System.out.println("=====================================================");
		System.out.println("Test took " + duration + "s");
		System.out.println("=====================================================");
	}

}

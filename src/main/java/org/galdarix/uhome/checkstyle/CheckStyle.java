package org.galdarix.uhome.checkstyle;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;

public class CheckStyle {

	/**
	 * Printed by -v.
	 */
	public static final String VERSION = "1.0.2";

	public static void main(String[] args) {
		 Options options = getOptions();
		 CommandLineParser parser = new DefaultParser();
		 CommandLine cli = null;
		 try {
			 // -j, -p, -o, -mr and -tr are required, so parsing with all options throws unless all
			 // five are present; -h and -v are therefore looked for first on their own. With
			 // stopAtNonOption set, the first unrecognised token and everything after it are left
			 // unparsed, so -h or -v counts here when given alone or first.
			 Options first = new Options();
			 first.addOption(options.getOption("h"));
			 first.addOption(options.getOption("v"));
			 cli = parser.parse(first, args, true);
			 if (!cli.hasOption('h') && !cli.hasOption('v')) {
				 cli = parser.parse(options, args, true);
			 }
		 } catch (ParseException e) {
			 e.printStackTrace();
			 printHelp(options);
			 return;
		 }
		 // -h is tested before -v, so help is shown when both are given.
		 if (cli == null || cli.hasOption('h')) {
			 printHelp(options);
		 } else if (cli.hasOption('v')) {
			 printVersion();
		 } else {
			 String projectPath = cli.getOptionValue('p');
			 String outputPath = cli.getOptionValue('o');
			 String jarPath = cli.getOptionValue('j');
			 String mainRulePath = cli.getOptionValue("mr");
			 String testRulePath = cli.getOptionValue("tr");
			 String fileListPath = cli.getOptionValue('l');
			 // Null when -e is absent, in which case Filter keeps every path; "-e build,gen" gives
			 // {"build", "gen"} through the ',' value separator.
			 String[] excludes = cli.getOptionValues('e');
			 File project = new File(projectPath);
			 // Checker deletes this folder before copying, so it must not be a directory whose
			 // contents need to be kept.
			 File output = new File(outputPath, "checkstyle_dir");
			 Loader loader = new Loader();
			 Map<String, File> modules = loader.readSettings(project);
			 Set<String> fileSet = null;
			 // Without a list file every .java file under the module directories is checked; with
			 // one, only the listed paths that end in .java are checked.
			 if (StringUtils.isBlank(fileListPath)) {
				 Finder finder = new Finder();
				 fileSet = finder.find(modules);
			 } else {
				 fileSet = loader.readFileList(fileListPath);
			 }
			 Filter filter = new Filter();
			 fileSet = filter.filter(fileSet, excludes);
			 Checker checker = new Checker(jarPath, mainRulePath, testRulePath, project, modules);
			 File[] reports = checker.check(fileSet, output);
			 Merger merger = new Merger();
			 merger.merge(new File(output, "checkstyle_report.xml"), reports);
		 }
	}

	private static Options getOptions() {
		Options options = new Options();
		Option help = Option.builder("h").longOpt("help").desc("帮助").hasArg(false).build();
		Option version = Option.builder("v").longOpt("version").desc("版本").hasArg(false).build();
		Option jarPath = Option.builder("j").longOpt("jar-path").desc("CheckStyle.jar的路径").hasArg().required().build();
		Option project = Option.builder("p").longOpt("project-path").desc("项目根目录").hasArg().required().build();
		Option output = Option.builder("o").longOpt("output-path").desc("输出目录，会在该目录下生成checkstyle_dir").hasArg().required().build();
		Option mainRule = Option.builder("mr").longOpt("main-check-rule").desc("程序代码检测规则路径").hasArg().required().build();
		Option testRule = Option.builder("tr").longOpt("test-check-rule").desc("测试代码检测规则路径").hasArg().required().build();
		Option fileList = Option.builder("l").longOpt("file-list-path").desc("修改的文件列表路径").hasArg().build();
		// hasArgs with a ',' separator lets one -e value carry several excludes.
		Option exclude = Option.builder("e").longOpt("exclude").desc("不包含的目录集合，相对于项目根目录").hasArgs().valueSeparator(',').build();
		options.addOption(help);
		options.addOption(version);
		options.addOption(project);
		options.addOption(output);
		options.addOption(jarPath);
		options.addOption(mainRule);
		options.addOption(testRule);
		options.addOption(fileList);
		options.addOption(exclude);
		return options;
	}

	private static void printHelp(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("java -jar ubic-cs.jar -j <checkstyle.jar> -p <project> -o <output> -mr <main-rule> -tr <test-rule> [-l <file-list>] [-e <exclude1,exclude2,...>]", options);
	}

	private static void printVersion() {
		System.out.println("ubic-cs version: " + VERSION);
	}

}

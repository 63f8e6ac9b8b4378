package cn.valranex.otary.user;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableFeignClients
@SpringBootApplication(scanBasePackages = "cn.valranex.otary")
public class OtaryUserStarter {

    public static void main(String[] args) {
        SpringApplication.run(OtaryUserStarter.class, args);
    }

}

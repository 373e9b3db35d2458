-- Folder 2, level 6: 4 electron(s), a splitting one, target zone left.
level{ground = "L_Ground3.png", scale = 1.3, target = {1, 133, 228}, score = {2, 30, 60, 120, 3, 4}, clouds = 2, revive = true,
	{4, 5.79, 2.01, -2.67, -0.47}, {2, 5.33, 2.79, 1.14, -3.62}, {3, 4.86, 2.01, 1.48, 0.68}, {1, 4.39, 2.79}}
